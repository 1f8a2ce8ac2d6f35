// Stand-in for Google Play services' ads AdListener (pre-20 API): callbacks about an ad's loading.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
