package com.elnotor.coloring;

import android.app.Application;

import com.elnotor.coloring.helper.AdManager;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.helper.Preferences;
import com.facebook.FacebookSdk;

/**
 * The app's start. Preferences come first, since DataManager reads the Realm key and the palette
 * from them.
 */
public class ColoringApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(this);
        Preferences.getInstance().initialize(this);
        DataManager.getManager().initialize(this);
        PaymentManager.getManager().initialize(this);
        AdManager.getManager().initialize(this);
    }
}
