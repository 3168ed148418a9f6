/*
 * The four suits; KupatGame compares them to enforce following the led suit.
 */
package com.galvivo.katesh.cards;

public enum Lulja {
    SPATHI, KARRO, MAC, KUP
}
