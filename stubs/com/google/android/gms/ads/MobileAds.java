// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: there is no ad network to reach, so it initialises nothing and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
