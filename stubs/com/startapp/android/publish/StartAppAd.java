// Stand-in for StartApp's ads: there is no ad network, so no splash shows and no ad loads.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public void loadAd() {
    }
}
