/*
 * Process-wide holder of the app instance and its single Dagger component, both set in onCreate;
 * before that getInstance returns null. Both getters return the same component.
 */
package me.welretor;

import android.app.Application;

public class WelreTorApplication extends Application {

    private static WelreTorApplication instance;
    private AppComponent component;

    public static WelreTorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = DaggerAppComponent.create();
    }

    public AppComponent getAppComponent() {
        return component;
    }

    public AppComponent getComponent() {
        return component;
    }
}
