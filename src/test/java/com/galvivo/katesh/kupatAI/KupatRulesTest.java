/*
 * Tests KupatGame's static rules without an activity or a test runner: which card takes a trick,
 * what a trick is worth, and which card may be played. The cards helper builds the cards from
 * their short names.
 */
package com.galvivo.katesh.kupatAI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;

import org.junit.Test;

import java.util.ArrayList;

public class KupatRulesTest {

    private static ArrayList<Card> cards(String... shorts) {
        ArrayList<Card> list = new ArrayList<>();
        for (String s : shorts) list.add(new Card(s));
        return list;
    }

    @Test
    public void theHighestCardOfTheSuitLedTakesTheTrickWhateverTheOtherSuits() {
        // 5♡ is led, so only hearts count: 9♡ at index 2 beats it, and K♠ and A♣ are ignored.
        assertEquals(2, KupatGame.takerIndex(cards("5♡", "K♠", "9♡", "A♣")));
        // No other diamond follows 3♢, so the lead card takes the trick.
        assertEquals(0, KupatGame.takerIndex(cards("3♢", "A♠", "K♣", "Q♡")));
    }

    @Test
    public void aTrickIsWorthTwoPlusTheMinusPointsOfItsCards() {
        assertEquals(2 - 4 - 16 - 2, KupatGame.trickPoints(cards("Q♠", "K♠", "2♡", "3♣")));
        assertEquals(2 - 6 - 4 - 4, KupatGame.trickPoints(cards("Q♡", "Q♣", "Q♢", "4♢")));
        // Four clubs carry no minus points, which leaves the base value of 2.
        assertEquals(2, KupatGame.trickPoints(cards("3♣", "4♣", "5♣", "6♣")));
    }

    @Test
    public void theRoundOpensWithTheTwoOfClubsAndPlayersFollowTheSuitLed() {
        // The Deck is built only for its side effects, before the static gameStartCard is read.
        new Deck();
        Card twoOfClubs = Deck.gameStartCard;
        ArrayList<Card> hand = cards("3♣", "K♡", "5♢");
        hand.add(twoOfClubs);
        // true marks the round's first play; then only gameStartCard is allowed, and even another
        // club is refused.
        assertFalse(KupatGame.isLegal(hand.get(0), hand, new ArrayList<>(), true));
        assertTrue(KupatGame.isLegal(twoOfClubs, hand, new ArrayList<>(), true));
        assertTrue(KupatGame.isLegal(hand.get(1), hand, new ArrayList<>(), false));

        ArrayList<Card> trick = cards("9♣");
        // With a club led, a hand that holds clubs must follow suit, so K♡ is refused and 3♣ is
        // allowed.
        assertFalse(KupatGame.isLegal(hand.get(1), hand, trick, false));
        assertTrue(KupatGame.isLegal(hand.get(0), hand, trick, false));
        ArrayList<Card> noClubs = cards("K♡", "5♢");
        assertTrue(KupatGame.isLegal(noClubs.get(0), noClubs, trick, false));
    }
}
