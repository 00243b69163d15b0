// Stand-in for AdMob's adapter class, which names the AdMob network's extras in a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
