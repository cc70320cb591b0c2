// Stand-in for the billing client's SkuDetailsResponseListener (see BillingClient in this folder).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
