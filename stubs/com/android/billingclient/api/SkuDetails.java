// Stand-in for the billing client's SkuDetails (see BillingClient in this folder).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Holds only the sku.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
