// Stand-in for the ads SDK's interstitial ad; no ad service is reached. loadAd makes it loaded,
// c() tells whether it is loaded, f() shows a loaded ad: the listener's b() ("opened") is called
// and the ad must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean c() {
        return loaded;
    }

    public void f() {
        if (loaded) {
            loaded = false;
            listener.b();
        }
    }
}
