package com.galvivo.katesh.kupatAI;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;

import java.util.ArrayList;

/**
 * What the players see of a Kupat round: the unfinished trick, lead first, and the game's deck,
 * which records the played cards and the finished tricks.
 */
public class State {
    public ArrayList<Card> currentRound = new ArrayList<>();
    public Deck cardsPlayed;

    public State(Deck cardsPlayed) {
        this.cardsPlayed = cardsPlayed;
    }
}
