// Stand-in for AdMob's MobileAds: an ad network that shows nothing needs no start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
