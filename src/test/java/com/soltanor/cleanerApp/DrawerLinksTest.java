/*
 * These tests check the drawer entries of the main screen and the rate-us dialog. Each test builds
 * MainActivity, clicks a drawer item or a dialog button, and reads the intent that was started
 * back from the activity shadow. The rateUsKey preference records how far the rate flow has gone:
 * 2 once the dialog has shown, 3 once the user has gone to rate.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Activity.PrivacyPolicyActivity;
import com.soltanor.cleanerApp.constants.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {
    /**
     * The store URI that the rate-us entry is expected to open.
     */
    private static final String STORE = "market://details?id=com.soltanor.cleaner.app";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app reads, so tests can both seed values and check them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.cleanSettingPrefName, 0);

    @Test
    public void feedbackRateUsAndPrivacyPolicyOpenWhatTheySay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_feedback).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mailhost.example", mail.getDataString());

        main.findViewById(R.id.navigation_item_rate_us).performClick();
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // Rating from the drawer also stores 3, the same value the dialog stores after rating.
        assertEquals(3, prefs.getInt(PrefKeys.rateUsKey, 0));

        main.findViewById(R.id.navigation_item_privacy_policy).performClick();
        // The policy screen is built from the intent that main started, so it gets that intent's
        // extras.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.policy_web);
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the page being loaded exists in the APK's assets; a missing
        // file throws.
        policy.getAssets().open("PrivacyPolicy.html").close();
    }

    @Test
    public void rateDialogShowsOnceAndFallsBackToTheWebStore() {
        // Turning notifications off and setting the counter to 1 are expected to make the dialog
        // show on launch.
        prefs.edit().putBoolean(PrefKeys.notificationKey, false).putInt(PrefKeys.rateUsKey, 1).commit();
        // Starting the store intent now throws, since no activity resolves it; the web store URL
        // resolves only through the browser entry added below.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, prefs.getInt(PrefKeys.rateUsKey, 0));
        dialog.findViewById(R.id.btn_rate_us).performClick();
        // Only the data is compared, because the started intent may carry flags the web intent
        // lacks.
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertEquals(3, prefs.getInt(PrefKeys.rateUsKey, 0));
        assertFalse(dialog.isShowing());
    }
}
