package com.galvivo.katesh.kupatAI;

import com.galvivo.katesh.PeskacPlayer;
import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Lulja;

import java.util.ArrayList;

/**
 * A Kupat player: it chooses the card it plays in a trick.
 */
public abstract class Player extends PeskacPlayer {
    // points taken in this round's tricks
    public int piketKupat;

    public Player(String emri) {
        super(emri);
    }

    /**
     * Chooses a card for the current trick, takes it out of the hand and returns it.
     */
    public abstract Card performAction(State state);

    public abstract boolean setDebug();

    /**
     * The suit led in the trick, or null when nobody has played yet.
     */
    public Lulja getHandSuit(ArrayList<Card> currentRound) {
        return currentRound.isEmpty() ? null : currentRound.get(0).lulja;
    }
}
