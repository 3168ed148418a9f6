/*
 * Records, for each of four suits, the lowest and highest card laid so far, and from these works
 * out how far a card is from being playable. percaktoLartPoshte moves a suit's ends as cards are
 * played, and Logjika.isCardPlayable reads them to test moves. largesiaMax measures a card's
 * weight distance from the end it would extend, and afishoLetratDala writes all eight ends to the
 * debug log. A seven sets both ends of its suit at once.
 */
package com.galvivo.katesh.shtatatAI;

import android.util.Log;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Vlera;

public class ShtatatState{
    /**
     * Each suit has a poshte field for its low end and a lart field for its high end; null means
     * nothing of that suit is recorded yet.
     */
    Card poshteSpathi=null;
    Card lartSpathi=null;
    Card poshteKarro=null;
    Card lartKarro=null;
    Card poshteKup=null;
    Card lartKup=null;
    Card poshteMac=null;
    Card lartMac=null;


    /**
     * Logs one line per suit, low end then high end by their shkurtesa, in the order spathi,
     * karro, mac, kup, printing "-/-" for an unset end.
     */
    void afishoLetratDala()
    {
        String s1 = poshteSpathi == null ? "-/-" :poshteSpathi.shkurtesa;
        String s2 = lartSpathi==null ? "-/-" :lartSpathi.shkurtesa;
        String k1 = poshteKarro == null ? "-/-" :poshteKarro.shkurtesa;
        String k2 = lartKarro == null ? "-/-":lartKarro.shkurtesa;
        String ku1 = poshteKup == null ? "-/-":poshteKup.shkurtesa;
        String ku2 = lartKup==null ? "-/-":lartKup.shkurtesa;
        String m1 = poshteMac == null ? "-/-":poshteMac.shkurtesa;
        String m2 = lartMac==null ? "-/-":lartMac.shkurtesa;
        Log.d("LOG", s1 + " "+ s2);
        Log.d("LOG", k1 + " "+ k2);
        Log.d("LOG", m1 + " "+ m2);
        Log.d("LOG", ku1 + " "+ ku2);

    }
    /**
     * The AS branch reads the suit's low end, so that end must be set, normally by the suit's
     * seven, before such an AS is recorded.
     */
    void percaktoLartPoshte(Card karta)
    {
        switch (karta.lulja){
            case SPATHI:
                if (karta.vlera==Vlera.SHTATE)
                {
                    poshteSpathi=karta;
                    lartSpathi=karta;
                }
                else
                {
                    // Order matters: a rendi below the seven's ordinal moves the low end. An AS
                    // not caught there joins the low end only while that end is DYSH, wrapping
                    // below the two. Otherwise a rendi above the seven moves the high end, and a
                    // card whose rendi equals the seven's ordinal changes nothing.
                    if (karta.rendi<Vlera.SHTATE.ordinal())
                        poshteSpathi=karta;
                    else if (karta.vlera==Vlera.AS
                            &&poshteSpathi.vlera==Vlera.DYSH)
                        poshteSpathi=karta;
                    else if (karta.rendi>Vlera.SHTATE.ordinal())
                        lartSpathi=karta;
                }
                break;
            // This case and the two after it repeat the spades rules on their own suit's fields.
            case KARRO:
                if (karta.vlera==Vlera.SHTATE)
                {
                    poshteKarro=karta;
                    lartKarro=karta;
                }
                else
                {
                    if (karta.rendi<Vlera.SHTATE.ordinal())
                        poshteKarro=karta;
                    else if (karta.vlera==Vlera.AS
                            &&poshteKarro.vlera==Vlera.DYSH)
                        poshteKarro=karta;
                    else if (karta.rendi>Vlera.SHTATE.ordinal())
                        lartKarro=karta;
                }
                break;
            case MAC:
                if (karta.vlera==Vlera.SHTATE)
                {
                    poshteMac=karta;
                    lartMac=karta;
                }
                else
                {
                    if (karta.rendi<Vlera.SHTATE.ordinal())
                        poshteMac=karta;
                    else if (karta.vlera==Vlera.AS
                            &&poshteMac.vlera==Vlera.DYSH)
                        poshteMac=karta;
                    else if (karta.rendi>Vlera.SHTATE.ordinal())
                        lartMac=karta;
                }
                break;
            case KUP:
                if (karta.vlera==Vlera.SHTATE)
                {
                    poshteKup=karta;
                    lartKup=karta;
                }
                else
                {
                    if (karta.rendi<Vlera.SHTATE.ordinal())
                        poshteKup=karta;
                    else if (karta.vlera==Vlera.AS
                            &&poshteKup.vlera==Vlera.DYSH)
                        poshteKup=karta;
                    else if (karta.rendi>Vlera.SHTATE.ordinal())
                        lartKup=karta;
                }
                break;
        }
    }

    /**
     * Returns how many weight steps separate a card from the end it would extend. Cards below the
     * seven measure from the low end and cards above it from the high end. An AS takes the smaller
     * of both distances, matching the two ways isCardPlayable lets it fit.
     */
    int largesiaMax(Card karta)
    {
        int doLartPoshte=0;
        // -1 marks an unset end, so with nothing of the suit recorded, a card of weight 3 gets 3 -
        // (-1) = 4.
        int lartKSaLulja=-1;
        int poshteKSaLulja=-1;
        switch (karta.lulja)
        {
            case SPATHI:
                if (lartSpathi!=null)
                    lartKSaLulja=lartSpathi.pesha;
                if (poshteSpathi!=null)
                    poshteKSaLulja=poshteSpathi.pesha;

                if (karta.vlera==Vlera.AS)
                {
                    int do_larte=karta.pesha-lartKSaLulja;
                    int do_poshte=karta.pesha-poshteKSaLulja;
                    // Keeps the smaller distance; an AS of weight 6 with a high end of weight 4
                    // and a low end of weight 1 gives min(2, 5) = 2.
                    doLartPoshte=do_larte>do_poshte? do_poshte:do_larte;
                }
                else
                {
                    // A non-AS seven matches neither test, so its distance stays 0.
                    if (karta.vlera.ordinal()<Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-poshteKSaLulja;
                    }
                    else if (karta.vlera.ordinal()>Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-lartKSaLulja;
                    }
                }
                break;
            case KARRO:
                if (lartKarro!=null)
                    lartKSaLulja=lartKarro.pesha;
                if (poshteKarro!=null)
                    poshteKSaLulja=poshteKarro.pesha;

                if (karta.vlera==Vlera.AS)
                {
                    int do_larte=karta.pesha-lartKSaLulja;
                    int do_poshte=karta.pesha-poshteKSaLulja;
                    doLartPoshte=do_larte>do_poshte? do_poshte:do_larte;
                }
                else
                {
                    if (karta.vlera.ordinal()<Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-poshteKSaLulja;
                    }
                    else if (karta.vlera.ordinal()>Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-lartKSaLulja;
                    }
                }
                break;
            case MAC:
                if (lartMac!=null)
                    lartKSaLulja=lartMac.pesha;
                if (poshteMac!=null)
                    poshteKSaLulja=poshteMac.pesha;

                if (karta.vlera==Vlera.AS)
                {
                    int do_larte=karta.pesha-lartKSaLulja;
                    int do_poshte=karta.pesha-poshteKSaLulja;
                    doLartPoshte=do_larte>do_poshte? do_poshte:do_larte;
                }
                else
                {
                    if (karta.vlera.ordinal()<Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-poshteKSaLulja;
                    }
                    else if (karta.vlera.ordinal()>Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-lartKSaLulja;
                    }
                }
                break;
            case KUP:
                if (lartKup!=null)
                    lartKSaLulja=lartKup.pesha;
                if (poshteKup!=null)
                    poshteKSaLulja=poshteKup.pesha;

                if (karta.vlera==Vlera.AS)
                {
                    int do_larte=karta.pesha-lartKSaLulja;
                    int do_poshte=karta.pesha-poshteKSaLulja;
                    doLartPoshte=do_larte>do_poshte? do_poshte:do_larte;
                }
                else
                {
                    if (karta.vlera.ordinal()<Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-poshteKSaLulja;
                    }
                    else if (karta.vlera.ordinal()>Vlera.SHTATE.ordinal())
                    {
                        doLartPoshte=karta.pesha-lartKSaLulja;
                    }
                }
                break;
        }
        // Logs the card's abbreviation with the distance before returning it.
        Log.d("LOG",karta.shkurtesa+" do edhe: "+doLartPoshte);
        return doLartPoshte;
    }
}
