// Stand-in for LitePal's org.litepal.LitePalApplication (the LitePal ORM is not served here):
// the Application that keeps the context the ORM opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * This stub returns null before any instance exists, while LitePal throws a GlobalException
     * instead.
     */
    public static Context getContext() {
        return sContext;
    }
}
