// Stand-in for StartApp's SDK entry point: there is no ad network, so init does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
