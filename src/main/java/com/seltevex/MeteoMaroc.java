package com.seltevex;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps itself so that code without a context can reach one.
 */
public class MeteoMaroc extends Application {

    /**
     * Set in onCreate; until then every getter below returns null.
     */
    private static MeteoMaroc instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MeteoMaroc getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Returns the same object as getInstance and getContext.
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
