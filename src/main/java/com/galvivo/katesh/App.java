/*
 * Holds the running Application in a static field from onCreate on, so code without a Context
 * reaches it and its resources; before that getInstance returns null.
 */
package com.galvivo.katesh;

import android.app.Application;
import android.content.res.Resources;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Resources getRes() {
        return instance.getResources();
    }
}
