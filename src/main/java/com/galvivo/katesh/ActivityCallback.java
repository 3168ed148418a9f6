/*
 * Hook that receives an activity; Variables holds onResume and onPause of this type.
 */
package com.galvivo.katesh;

import androidx.appcompat.app.AppCompatActivity;

public interface ActivityCallback {
    void callback(AppCompatActivity activity);
}
