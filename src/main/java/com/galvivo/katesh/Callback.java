/*
 * A no-argument hook; OptionsDialogFragment runs one once its choices are applied.
 */
package com.galvivo.katesh;

public interface Callback {
    void callback();
}
