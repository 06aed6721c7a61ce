// Stand-in for Google Mobile Ads' AdListener: the callback base class, whose callbacks do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
