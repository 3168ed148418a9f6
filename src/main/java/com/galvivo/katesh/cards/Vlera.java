package com.galvivo.katesh.cards;

/**
 * Card values from the lowest to the highest, so a card's rendi is its value's ordinal.
 */
public enum Vlera {
    DYSH, TRESH, KATER, PESE, GJASHTE, SHTATE, TETE, NENTE, DHJETE, FANT, CUP, DERR, AS;

    // lets Kotlin write vlera + "_" as Java does
    public String plus(String s) {
        return name() + s;
    }
}
