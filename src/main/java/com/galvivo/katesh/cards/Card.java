/*
 * Represents one playing card as a value and suit, and derives a short text label, a weight, a
 * penalty score and an ordering rank from them during construction. A card can be built from the
 * two enums, which composes the label, or parsed back from such a label, so the two constructors
 * invert each other for the listed symbols and value texts. Sorting groups cards by suit, then by
 * value, and copy builds a fresh card whose derived fields are recomputed.
 */
package com.galvivo.katesh.cards;

import android.widget.ImageView;

public class Card implements Comparable<Card> {


    public Vlera vlera;
    public Lulja lulja;

    /**
     * Neither constructor sets this field, so it stays null until other code assigns a view, and
     * copy does not carry it over.
     */
    public ImageView cardView;


    public String shkurtesa;
    /**
     * setWeight assigns this by value; a value it does not list, such as SHTATE, keeps this
     * initial 0.
     */
    public int pesha = 0;
    public int piketMinus;
    /**
     * Equals vlera.ordinal(), so it follows the enum's declaration order, not the weight.
     */
    public int rendi;


    public Card(Vlera vlera, Lulja lulja) {
        this.vlera = vlera;
        this.lulja = lulja;
        setShkurtesa();
        setWeight();
        setPoints();
        rendi = vlera.ordinal();
    }

    public Card(String shkurtesa) {
        Vlera vlera = null;
        Lulja lulja = null;

        // The suit symbol is always the last character and the value text is everything before it,
        // so "10♡" splits into "10" and "♡"; each listed symbol is a single char, which keeps
        // length()-1 correct.
        String simbolKarte = shkurtesa.substring(shkurtesa.length()-1);
        String vleraKarte = shkurtesa.substring(0,shkurtesa.length()-1);

        // An unlisted symbol leaves lulja null, and setPoints then throws NullPointerException
        // when it switches on it.
        switch (simbolKarte) {
            case "♠":
                lulja = Lulja.MAC;
                break;
            case "♣":
                lulja = Lulja.SPATHI;
                break;
            case "♡":
                lulja = Lulja.KUP;
                break;
            case "♢":
                lulja = Lulja.KARRO;
                break;
        }

        // An unlisted value text leaves vlera null, so vlera.ordinal() below throws
        // NullPointerException.
        switch (vleraKarte) {
            case "2":
                vlera = Vlera.DYSH;
                break;
            case "3":
                vlera = Vlera.TRESH;
                break;
            case "4":
                vlera = Vlera.KATER;
                break;
            case "5":
                vlera = Vlera.PESE;
                break;
            case "6":
                vlera = Vlera.GJASHTE;
                break;
            case "7":
                vlera = Vlera.SHTATE;
                break;
            case "8":
                vlera = Vlera.TETE;
                break;
            case "9":
                vlera = Vlera.NENTE;
                break;
            case "10":
                vlera = Vlera.DHJETE;
                break;
            case "J":
                vlera = Vlera.FANT;
                break;
            case "Q":
                vlera = Vlera.CUP;
                break;
            case "K":
                vlera = Vlera.DERR;
                break;
            case "A":
                vlera = Vlera.AS;
                break;
        }

        this.vlera = vlera;
        this.lulja = lulja;
        this.shkurtesa = shkurtesa;
        setWeight();
        setPoints();
        rendi = vlera.ordinal();
    }



    /**
     * Builds the label as the value text followed by the suit symbol; for example, DHJETE of KUP
     * gives "10♡".
     */
    private void setShkurtesa() {

        shkurtesa = "";

        switch (vlera) {

            case DYSH:
                shkurtesa += "2";
                break;
            case TRESH:
                shkurtesa += "3";
                break;
            case KATER:
                shkurtesa += "4";
                break;
            case PESE:
                shkurtesa += "5";
                break;
            case GJASHTE:
                shkurtesa += "6";
                break;
            case SHTATE:
                shkurtesa += "7";
                break;
            case TETE:
                shkurtesa += "8";
                break;
            case NENTE:
                shkurtesa += "9";
                break;
            case DHJETE:
                shkurtesa += "10";
                break;
            case FANT:
                shkurtesa += "J";
                break;
            case CUP:
                shkurtesa += "Q";
                break;
            case DERR:
                shkurtesa += "K";
                break;
            case AS:
                shkurtesa += "A";
                break;
        }

        switch (lulja) {

            case SPATHI:
                shkurtesa += "♣";
                break;
            case KUP:
                shkurtesa += "♡";
                break;
            case MAC:
                shkurtesa += "♠";
                break;
            case KARRO:
                shkurtesa += "♢";
                break;
        }

    }

    /**
     * Assigns the weight by pairs of values, each matching at most one branch, so the order of the
     * ifs does not matter.
     */
    private void setWeight() {

        if (vlera == Vlera.AS || vlera == Vlera.DERR)
            pesha = 6;
        if (vlera == Vlera.DYSH || vlera == Vlera.CUP)
            pesha = 5;
        if (vlera == Vlera.TRESH || vlera == Vlera.FANT)
            pesha = 4;
        if (vlera == Vlera.KATER || vlera == Vlera.DHJETE)
            pesha = 3;
        if (vlera == Vlera.PESE || vlera == Vlera.NENTE)
            pesha = 2;
        if (vlera == Vlera.GJASHTE || vlera == Vlera.TETE)
            pesha = 1;

    }

    /**
     * For example, a CUP costs -4 in SPATHI, KARRO and MAC and -6 in KUP; any other KUP costs -2,
     * DERR of MAC costs -16, and every other card scores 0.
     */
    private void setPoints() {
        switch (lulja) {

            case SPATHI:
                piketMinus = (vlera == Vlera.CUP) ? -4 : 0;
                break;
            case KUP:
                piketMinus = (vlera == Vlera.CUP) ? -6 : -2;
                break;
            case KARRO:
                piketMinus = (vlera == Vlera.CUP) ? -4 : 0;
                break;
            case MAC:
                if (vlera == Vlera.CUP)
                    piketMinus = -4;
                else if (vlera == Vlera.DERR)
                    piketMinus = -16;
                else piketMinus = 0;
                break;
        }
    }

    public Lulja getLulja() {
        return lulja;
    }


    public Vlera getVlera() {
        return vlera;
    }

    public String printCard() {
        return getVlera() + " " + getLulja();
    }

    public String printCardShort() {
        return shkurtesa;
    }



    /**
     * Compares suits by enum order first and values only within the same suit, so every card of an
     * earlier-declared suit sorts before any card of a later one.
     */
    public int compareTo(Card other) {

        if (this.lulja.compareTo(other.getLulja()) == 0) {
            return this.vlera.compareTo(other.getVlera());
        } else {
            return this.lulja.compareTo(other.getLulja());
        }
    }

    /**
     * Because this takes a Card, it overloads rather than overrides Object.equals, so
     * ArrayList.contains and remove still match cards by reference.
     */
    public boolean equals(Card other) {
        return this.lulja.equals(other.getLulja())
                && this.vlera.equals(other.getVlera());
    }

    // function for deep copy of Card
    public Card copy() {
        // Label, weight, points and rank are recomputed from the value and suit.
        return new Card(this.vlera, this.lulja);
    }
}
