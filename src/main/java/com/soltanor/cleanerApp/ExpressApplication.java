/*
 * Sets up app-wide services when the process starts and tracks whether the premium no-ads item has
 * been bought. onCreate loads the cached premium flag, initializes ads, analytics and crash
 * reporting, builds the billing client with this class as the purchase listener, checks cached
 * purchases, and then connects to fetch the item's details. buyPremiumNoAds can launch a purchase
 * only after that asynchronous query has stored skuDetails. Both the startup check and
 * onPurchasesUpdated save a found purchase through savePremiumState.
 */
package com.soltanor.cleanerApp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class ExpressApplication extends Application implements PurchasesUpdatedListener {
    private static String PREMIUM_SKU = "premium_disable_ads";
    /**
     * Static so that other classes can read it directly. It becomes true from the stored flag or
     * from a found purchase, and nothing shown sets it back to false.
     */
    public static boolean premiumPurchased = false;
    public static boolean premiumActive = false;
    SharedPreferences preferences;
    private BillingClient billingClient;
    SkuDetails skuDetails;

    /**
     * Function to return premium sku
     */
    static String getPremiumSku() {
        return PREMIUM_SKU;
    }

    /**
     * Function to save premium purchased state
     */
    private void savePremiumState(boolean isPremium) {
        // Updates the static flag and the stored boolean together, under the key PREMIUM_SKU,
        // which is the same key onCreate reads; commit writes synchronously on the calling thread.
        premiumPurchased = isPremium;
        preferences = getSharedPreferences("ExpressAndroidPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREMIUM_SKU, premiumPurchased);
        editor.commit();
    }

    /**
     * Function to query sku details
     */
    private void querySkuDetails() {
        // This final local copy lets the anonymous listeners use the client.
        final BillingClient billingClient = this.billingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Details are requested only after setup reports OK. On any other code, or on a
                // disconnect, skuDetails stays null and buyPremiumNoAds does nothing.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getPremiumSku());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // Looks through the returned list for the premium id; if
                                    // several entries match, the last one wins.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        for (SkuDetails  skuDetailsObj : skuDetailsList) {
                                            String sku = skuDetailsObj.getSku();
                                            if (getPremiumSku().equals(sku)) {
                                                skuDetails = skuDetailsObj;
                                            }
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Function to buy upgrade
     */
    public void buyPremiumNoAds(Activity activity) {
        // Does nothing before the details have arrived or once premium is already owned.
        if (skuDetails != null && !premiumPurchased) {
            BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
            billingClient.launchBillingFlow(activity, purchaseParams);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reading the cached flag first gives premium users their state straight away, before the
        // billing client answers.
        preferences = getSharedPreferences("ExpressAndroidPrefs", Context.MODE_PRIVATE);
        premiumPurchased = preferences.getBoolean(PREMIUM_SKU, false);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
        Fabric.with(this, new Crashlytics());
        /* Setup new config for Billing */
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        /* Query for premium purchased state */
        Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A null purchase list is skipped, which leaves the cached flag as it was.
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (PREMIUM_SKU.equals(purchase.getSku())) {
                    savePremiumState(true);
                }
            }
        }
        querySkuDetails();
    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A non-OK response or a null list changes nothing, and only the premium item sets the
        // flag.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(PREMIUM_SKU)) {
                    savePremiumState(true);
                }
            }
        }
    }
}
