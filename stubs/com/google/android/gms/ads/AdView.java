// Stand-in for the Mobile Ads banner view (see MobileAds in this folder): it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * The real AdView is a ViewGroup.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
