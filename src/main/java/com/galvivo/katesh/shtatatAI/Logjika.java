/*
 * Chooses the card a computer player lays next and tests whether a card fits on the table, reading
 * the per-suit ends kept in the ShtatatState given to the constructor. getCard takes the player's
 * candidates for one weight and keeps those that isCardPlayable accepts. If none fit, it lowers
 * the weight by one until some card fits or the weight drops below zero. This class only reads the
 * state, so the ends it checks are whatever percaktoLartPoshte last recorded.
 */
package com.galvivo.katesh.shtatatAI;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Vlera;

import java.util.ArrayList;

public class Logjika {
    /**
     * Public upper weight value; nothing in this class reads it, so callers decide how it is used.
     */
    public static final int PESHA_MAKSIMALE = 7;
    private ShtatatState gameState;

    public Logjika(ShtatatState gameState)
    {
        this.gameState=gameState;
    }

    /**
     * Returns null when pesha is negative, and that is where the downward search ends if nothing
     * fits; starting at 2 it tries weights 2, 1 and 0, then the call with -1 returns null.
     */
    public Card getCard(int pesha, ShtatatPlayer lojtari)
    {
        Card re_karta = null;

        if (pesha>=0) {
            //1. nese ka letren per te renditur pa e mendu shume - e rendit
            //2. merr letrat me peshen e dhene, pastaj me te voglat
            //3. kontrollon cilat letra mund te luhen
            //  3.1. nese asnje, kalon te pesha me e vogel
            //  3.2. nese po, merr letren me lulen qe ka me se shumti letra
            re_karta = lojtari.kaShtatenKarro();
            // A card from kaShtatenKarro is returned as is, skipping both the weight filter and
            // the isCardPlayable check.
            if (re_karta == null) {
                ArrayList<Card> letrat = lojtari.zgjidhLetratSipasPeshes(pesha);
                ArrayList<Card> letratPerLuajtje = new ArrayList<>();

                for (Card letra : letrat) {
                    if (isCardPlayable(letra)) letratPerLuajtje.add(letra);
                }

                //游戏者没有可用的牌
                if (letratPerLuajtje.size() == 0) {
                    // A null from the lower weight passes straight up, so callers of getCard must
                    // handle null.
                    re_karta = getCard(pesha - 1, lojtari);
                }
                //游戏者只有一张可用的牌
                else if (letratPerLuajtje.size() == 1) {
                    re_karta = letratPerLuajtje.get(0);
                }
                //游戏者至少有两张可用的牌
                else {
                    re_karta = letratPerLuajtje.get(0);

                    //选择花色牌数最多的牌
                    for (Card letra : letratPerLuajtje) {
                        // The comparison is strict, so among suits with equal counts the earliest
                        // card in letratPerLuajtje wins; with suit counts 3, 5, 5 the second card
                        // is chosen.
                        if (lojtari.saLetraMeKetLule(re_karta.lulja)
                                < lojtari.saLetraMeKetLule(letra.lulja)) {
                            re_karta = letra;
                        }
                    }
                }
            }
        }

        return re_karta;
    }

    /**
     * A suit with no ends yet accepts only its seven; each of the four cases applies the same rule
     * to its own suit's fields.
     */
    public boolean isCardPlayable(Card karta) {
        boolean pavarur=false;

        switch (karta.lulja){
            case SPATHI:
                if (gameState.poshteSpathi==null&&gameState.lartSpathi==null)
                {
                    pavarur = karta.vlera == Vlera.SHTATE;
                }
                else
                {
                    // && binds tighter than ||, so the DERR exclusion applies only to the
                    // one-below test; with a low end of rendi 5 and a high end of rendi 9, cards
                    // of rendi 4 or 10 pass. This branch reads both ends, relying on them being
                    // set together, as a recorded seven does.
                    if (karta.rendi==(gameState.poshteSpathi.rendi-1)&&karta.vlera!=Vlera.DERR ||
                            karta.rendi==(gameState.lartSpathi.rendi+1)
                            || (karta.vlera==Vlera.AS
                            &&gameState.poshteSpathi.vlera==Vlera.DYSH))
                        pavarur=true;
                }
                break;
            case KARRO:
                if (gameState.poshteKarro==null&&gameState.lartKarro==null)
                {
                    pavarur =  karta.vlera == Vlera.SHTATE;
                }
                else
                {
                    if (karta.rendi==(gameState.poshteKarro.rendi-1)&&karta.vlera!=Vlera.DERR ||
                            karta.rendi==(gameState.lartKarro.rendi+1)
                            || (karta.vlera==Vlera.AS
                            &&gameState.poshteKarro.vlera==Vlera.DYSH))
                        pavarur=true;
                }
                break;
            case MAC:
                if (gameState.poshteMac==null&&gameState.lartMac==null)
                {
                    pavarur =  karta.vlera == Vlera.SHTATE;
                }
                else
                {
                    if (karta.rendi==(gameState.poshteMac.rendi-1)&&karta.vlera!=Vlera.DERR ||
                            karta.rendi==(gameState.lartMac.rendi+1)
                            || (karta.vlera==Vlera.AS
                            &&gameState.poshteMac.vlera==Vlera.DYSH))
                        pavarur=true;
                }
                break;
            case KUP:
                if (gameState.poshteKup==null&&gameState.lartKup==null)
                {
                    pavarur =  karta.vlera == Vlera.SHTATE;
                }
                else
                {
                    if (karta.rendi==(gameState.poshteKup.rendi-1)&&karta.vlera!=Vlera.DERR ||
                            karta.rendi==(gameState.lartKup.rendi+1)
                            || (karta.vlera==Vlera.AS
                            &&gameState.poshteKup.vlera==Vlera.DYSH))
                        pavarur=true;
                }
                break;
        }
        return pavarur;
    }
}
