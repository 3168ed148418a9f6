/*
 * A Shtatat player: a PeskacPlayer that is built only from its name.
 */
package com.galvivo.katesh.shtatatAI;

import com.galvivo.katesh.PeskacPlayer;

public class ShtatatPlayer extends PeskacPlayer {
    public ShtatatPlayer(String emri) {
        super(emri);
    }
}
