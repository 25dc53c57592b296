// Stand-in for the ads SDK's listener, with the members the app overrides; a(), c() and d() keep
// the shrunk names the app uses, as its code does not show which calls they are.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void onAdOpened() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
