/*
 * Application class that initializes and then starts the XavierAPI library when the app process is
 * created.
 */
package com.cyvoto.volume;

import xavier.lib.XavierAPI;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {

        super.onCreate();
        initXavier();

    }

    protected void initXavier() {
        XavierAPI.init(this);
        XavierAPI.start(this);
    }
}
