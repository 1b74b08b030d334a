/*
 * Application subclass that turns on AppCompat's vector-drawable support for resources once, at
 * process start.
 */
package com.quasania.makemeold;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class Main extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }
}
