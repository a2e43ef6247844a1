package it.htg.htghub;

import android.app.Application;
import android.content.Context;

import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.SettingsData;

/**
 * Keeps the application context for singletons created without one (BordereauManager).
 */
public class HTGHubApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The settings row cached by SettingsManager, loaded (and seeded) on first use.
     */
    public SettingsData getData() {
        return SettingsManager.getInstance(this).getData();
    }
}
