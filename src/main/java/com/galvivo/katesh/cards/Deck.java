/*
 * Builds one card per suit and value combination, holds them in a shuffled draw pile plus per-suit
 * lists, and tracks drawn cards, returned cards and hands. Drawing takes cards from the end of
 * allCards into kutiaLetrave, and rivendosLetren moves a card back and records it in invertedDeck.
 * During generation the static gameStartCard is rebound to this deck's own instance.
 */
package com.galvivo.katesh.cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Deck {

    /**
     * Lets gjeneroLetrat fill the lists only once per deck; the copy constructor inherits the
     * flag.
     */
    private boolean initCounter;

    /**
     * All decks share this field, and each new Deck reassigns it, so it points at the matching
     * card of the deck generated most recently.
     */
    public static Card gameStartCard = new Card(Vlera.DYSH, Lulja.SPATHI);

    public ArrayList<Card> allCards = new ArrayList<>();
    public ArrayList<Card> invertedDeck = new ArrayList<>();
    public ArrayList<Card> kutiaLetrave = new ArrayList<>();
    private ArrayList<ArrayList<Card>> hands = new ArrayList<>();

    public ArrayList<Card> letraMac = new ArrayList<> ();
    public ArrayList<Card> letraKup = new ArrayList<> ();
    public ArrayList<Card> letraKarro = new ArrayList<> ();
    public ArrayList<Card> letraSpathi = new ArrayList<> ();



    public Deck() {
        initCounter = true;
        gjeneroLetrat();
        krashtisLetrat();
    }

    // copies the card lists of another deck; the cards themselves are shared
    public Deck(Deck other) {
        // kutiaLetrave and hands are not copied, so they start empty.
        initCounter = other.initCounter;
        allCards = new ArrayList<> (other.allCards);
        invertedDeck = new ArrayList<> (other.invertedDeck);
        letraMac = new ArrayList<> (other.letraMac);
        letraKup = new ArrayList<> (other.letraKup);
        letraKarro = new ArrayList<> (other.letraKarro);
        letraSpathi = new ArrayList<> (other.letraSpathi);
    }

    private void gjeneroLetrat() {

        if (initCounter) {

            for (Lulja lulja : Lulja.values()) {

                for (Vlera vlera : Vlera.values()) {

                        Card card = new Card(vlera, lulja);
                        allCards.add(card);
                        if (lulja == Lulja.MAC)
                            letraMac.add(card);
                        if (lulja == Lulja.KUP)
                            letraKup.add(card);
                        if (lulja == Lulja.KARRO)
                            letraKarro.add(card);
                        if (lulja == Lulja.SPATHI)
                            letraSpathi.add(card);
                        // Rebinding to the instance just added lets reference comparisons such as
                        // contains find it in this deck's lists.
                        if(lulja == gameStartCard.getLulja() && vlera == gameStartCard.getVlera()) // Track this Card
                            gameStartCard = card;
                }
            }

            initCounter = false;
        }
    }


    // function to shuffle the Deck
    public void krashtisLetrat() {
        long seed = System.nanoTime();
        // Only allCards is reordered; the suit lists keep generation order.
        Collections.shuffle(allCards, new Random(seed));
    }



    /**
     * Takes the last card of allCards and also logs it in kutiaLetrave; on an empty deck it prints
     * a message and returns null.
     */
    public Card hiqNjeLeter() {

        if (allCards.size() != 0) {
            int indeksiNdryshores = allCards.size() - 1;
            kutiaLetrave.add(allCards.get(indeksiNdryshores));
            return allCards.remove(indeksiNdryshores);
        } else {
            System.out.println("Error! The Deck is empty; cannot draw from it!");
            return null;
        }
    }

    public int size() {
        return allCards.size();
    }


    /**
     * Appends the card to the draw pile and to invertedDeck, each only if it is not already there
     * by reference, so returning a card twice adds no duplicates.
     */
    public void rivendosLetren(Card letra) {
        if(!allCards.contains(letra))
            allCards.add(letra);
        kutiaLetrave.remove(letra);
        if(!invertedDeck.contains(letra))
            invertedDeck.add(letra);
    }

    /**
     * Returns the live list, so changes made by callers affect this deck.
     */
    public ArrayList<ArrayList<Card>> getHands(){
        return hands;
    }

    public void addHand(ArrayList<Card> hand){
        hands.add(hand);
    }

}
