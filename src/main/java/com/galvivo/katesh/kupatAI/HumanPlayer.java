package com.galvivo.katesh.kupatAI;

import com.galvivo.katesh.cards.Card;

/**
 * The bottom player: the card is the one the user dragged to the table.
 */
public class HumanPlayer extends Player {
    Card draggedCard;

    public HumanPlayer(String emri) {
        super(emri);
    }

    @Override
    public Card performAction(State state) {
        return removeCard(draggedCard);
    }

    @Override
    public boolean setDebug() {
        return false;
    }
}
