package com.lorleria.linkeddesigner;

import android.app.Application;

import com.lorleria.linkeddesigner.util.ShopApi;

/**
 * The app's start-up: registers for push when the process starts.
 */
public class LinkedDesignerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity of the process starts, so push
        // registration comes before every screen.
        ShopApi.initPush(this);
    }
}
