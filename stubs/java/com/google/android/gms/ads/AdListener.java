// Stand-in for the ads SDK's listener, under the shrunk member names the app overrides.
// b() is the "ad opened" call.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
