// Stand-in for the ads SDK's banner view: the app only declares a field of this type.
package com.google.android.gms.ads;

/**
 * Not a View, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView {
}
