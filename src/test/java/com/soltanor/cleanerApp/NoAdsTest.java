/*
 * Checks the no-ads purchase state. Tapping the no-ads drawer item alone sets neither the static
 * premium flag nor the stored preference, and an ad manager still prepares an interstitial. A
 * purchase the billing client reports while the application starts sets both, and an ad manager
 * then prepares none. The purchase list is a test hook of the billing client, cleared after every
 * test so it cannot reach other tests.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.cpu.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {

    @After
    public void forgetPurchase() {
        // Empties the test purchase list.
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void theNoAdsFlowBuysNothingButAPurchaseFoundAtStartIsSavedAndStopsAds() {
        ExpressApplication app = (ExpressApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("ExpressAndroidPrefs", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_no_ads).performClick();
        assertFalse(ExpressApplication.premiumPurchased);
        assertFalse(prefs.getBoolean("premium_disable_ads", false));
        assertNotNull(interstitial(main));

        // Bought elsewhere on the same account; the app starts again and asks the store.
        BillingClient.addPurchaseForTest("premium_disable_ads");
        // The application's onCreate runs again, repeating the start-up query of the store.
        app.onCreate();
        assertTrue(ExpressApplication.premiumPurchased);
        assertTrue(prefs.getBoolean("premium_disable_ads", false));
        assertNull(interstitial(main));
    }

    private static Object interstitial(Activity activity) {
        // Builds a new ad manager with a listener that ignores its callbacks; the field is then
        // read by reflection, and null means no interstitial was prepared.
        AdManager ads = new AdManager(activity, new AdManager.AdListener() {
            @Override
            public void ADLoaded() {
            }

            @Override
            public void ADIsClosed() {
            }
        });
        return ReflectionHelpers.getField(ads, "interstitialAd");
    }
}
