/*
 * Installs MultiDex right after the parent's attachBaseContext, so secondary dex files load before
 * application code needs their classes.
 */
package org.telegram.messenger;

import android.content.Context;
import android.support.multidex.MultiDex;

public class MultiDexApplicationLoader extends ApplicationLoader {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
