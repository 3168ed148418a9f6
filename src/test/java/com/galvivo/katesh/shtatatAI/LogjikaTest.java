/*
 * Checks the Shtatat play rules through `Logjika`, which reads the shared `ShtatatState` that
 * `lay` fills one card at a time with `percaktoLartPoshte`. A suit opens only with its seven and
 * then grows one card at a time at each end. The ace goes under the two or on top of the king, but
 * a king cannot go under the ace. `getCard` returns null when a hand has nothing playable. JUnit
 * builds a new instance per test, so each test starts from an empty table.
 */
package com.galvivo.katesh.shtatatAI;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvivo.katesh.cards.Card;

import org.junit.Test;

public class LogjikaTest {
    private final ShtatatState state = new ShtatatState();
    private final Logjika logjika = new Logjika(state);

    /**
     * Cards are placed in the given order, so each one builds on those laid before it.
     */
    private void lay(String... shorts) {
        for (String s : shorts) state.percaktoLartPoshte(new Card(s));
    }

    private boolean playable(String card) {
        return logjika.isCardPlayable(new Card(card));
    }

    @Test
    public void aSuitOpensWithItsSevenAndGrowsOneCardAtEachEnd() {
        assertTrue(playable("7♢"));
        assertFalse(playable("8♢"));
        lay("7♢");
        assertTrue(playable("6♢"));
        assertTrue(playable("8♢"));
        assertFalse(playable("9♢"));
        assertFalse(playable("6♠"));
    }

    @Test
    public void theAceGoesUnderTheTwoOrOnTopOfTheKingButNoKingUnderTheAce() {
        lay("7♣", "6♣", "5♣", "4♣", "3♣", "2♣");
        assertTrue(playable("A♣"));
        lay("A♣");
        // After the ace is laid under the two, the king is still unplayable because the top end
        // has only reached the seven.
        assertFalse(playable("K♣"));
        lay("8♣", "9♣", "10♣", "J♣", "Q♣");
        assertTrue(playable("K♣"));
        lay("7♡", "8♡", "9♡", "10♡", "J♡", "Q♡", "K♡");
        assertTrue(playable("A♡"));
    }

    @Test
    public void aPlayerWithNoPlayableCardPassesWhileTheSevenOfDiamondsAlwaysOpens() {
        ShtatatPlayer player = new ShtatatPlayer("Ana");
        player.shtoNjeLeter(new Card("K♠"));
        player.shtoNjeLeter(new Card("9♢"));
        // With an empty table neither `K♠` nor `9♢` can be played, so the result is null.
        assertNull(logjika.getCard(7, player));
        Card seven = new Card("7♢");
        player.shtoNjeLeter(seven);
        // `assertSame` checks that the very card object from the hand is returned.
        assertSame(seven, logjika.getCard(7, player));
    }
}
