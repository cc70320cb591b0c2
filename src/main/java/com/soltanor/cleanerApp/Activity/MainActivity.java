/*
 * Hosts the app's main screen. On creation it seeds or replays the stored settings, inflates the
 * layout with a navigation drawer, attaches or re-shows one MainFragment, and schedules recurring
 * background work through AccessibilityUtils. One private SharedPreferences file holds the
 * settings; both loadSetting and toggleServiceForSetting read and write it, so preferences must be
 * assigned before either runs. Drawer taps arrive in onNavigationDrawerItemSelected, which either
 * opens another screen or action, or flips the notification or reminder setting and starts or
 * stops the matching service. Back must be pressed twice to exit, and onResume and onStop each
 * broadcast a state change.
 */
package com.soltanor.cleanerApp.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseFontActivity;
import com.soltanor.cleanerApp.ExpressApplication;
import com.soltanor.cleanerApp.Fragment.MainFragment;
import com.soltanor.cleanerApp.Fragment.NavigationFragment;
import com.soltanor.cleanerApp.Service.ReminderService;
import com.soltanor.cleanerApp.Service.ShowNotificationService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.dialog.LanguagePickerDialog;
import com.soltanor.cleanerApp.util.AppActions;

import java.util.Locale;

public class MainActivity extends BaseFontActivity implements NavigationFragment.NavigationDrawerCallbacks {
    private MainFragment mainFragment;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable. A second
     * press while it is still true lets the activity close.
     */
    private boolean exitPending = false;
    private SharedPreferences preferences;

    /**
     * Queues a hide only when mainFragment exists. onCreate calls this before choosing between add
     * and show, so a restored fragment is hidden and then shown again in the same transaction,
     * while a new fragment is never hidden.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
    }


    /**
     * Flips one boolean setting, starts or stops the service it controls, then stores the new
     * value. For the notification key a missing value counts as off, so the first call turns it
     * on. For the reminder key a missing value counts as on, so the first call turns it off. Any
     * other key is written as false and no service is touched.
     */
    private void toggleServiceForSetting(String key) {
        final SharedPreferences.Editor editor = preferences.edit();

        boolean targetState;

        if (key.equals(PrefKeys.notificationKey)) {
            if (preferences.contains(key) && preferences.getBoolean(key, false)) {
                stopService(new Intent(getApplicationContext(), ShowNotificationService.class));
                targetState = false;
            } else {
                startService(new Intent(getApplicationContext(), ShowNotificationService.class));
                targetState = true;
            }
        } else if (key.equals(PrefKeys.cleanUpReminderKey)) {
            boolean currentState = preferences.getBoolean(key, true);
            if (currentState) {
                // Reminder notifications that are already posted are cancelled by both ids, so
                // none stays on screen after reminders are turned off.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(PrefKeys.boosterReminderId);
                notificationManager.cancel(PrefKeys.cleanReminderId);
                stopService(new Intent(getApplicationContext(), ReminderService.class));
                targetState = false;
            } else {
                startService(new Intent(getApplicationContext(), ReminderService.class));
                targetState = true;
            }
        } else {
            targetState = false;
        }

        editor.putBoolean(key, targetState);
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }

    /**
     * Logs the device's default display language as an analytics event, then applies the stored
     * language. languageIndex is a decimal index into LanguagePickerDialog.languages; for example "0"
     * selects the first entry.
     */
    public void applyLanguage(String languageIndex) {
        String defaultLang = Locale.getDefault().getDisplayLanguage();
        try {
            Answers.getInstance().logCustom(new CustomEvent("Device Language")
                .putCustomAttribute("Default Language", defaultLang));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("main", "current language " +getResources().getConfiguration().locale.toString());
        Log.d("main", "change language to " +languageIndex);
        // The stored index must be a decimal number inside the bounds of languages. Otherwise
        // parseInt or the array access throws, and the locale is left unchanged.
        String lang = LanguagePickerDialog.languages[Integer.parseInt(languageIndex)].getLangCode();
        Locale locale = new Locale(lang);
        // A copy of the current configuration is changed only in its locale and then passed to
        // updateConfiguration. Resources loaded after this point resolve against the new language.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * drawerLayout and toolbar must already be looked up. If toolbar is null, only the drawer
     * toggle is wired, with no action bar or icon set.
     */
    public void initDrawer() {
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_menu));
        }
        ActionBarDrawerToggle toggle =
            new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.opendrawer, R.string.closedrawer) {
            };

        drawerLayout.setDrawerListener(toggle);
        // Matches the toggle's indicator to the drawer's current open or closed state.
        toggle.syncState();
    }

    public void loadSetting() {
        // A missing notification key marks the first launch. toggleServiceForSetting then turns
        // notifications on and commits true, and the remaining defaults are batched into one
        // asynchronous apply. applyLanguage is not called on this path.
        if (!preferences.contains(PrefKeys.notificationKey)) {
            toggleServiceForSetting(PrefKeys.notificationKey);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PrefKeys.languageKey, "0");
            editor.putBoolean(PrefKeys.cleanUpReminderKey, true);
            editor.putInt(PrefKeys.appAdsKey, 0);
            editor.putLong(PrefKeys.timeBoostKey, 0);
            editor.putBoolean(PrefKeys.cantPickUriRootSdcardKey, false);
            //Turn on reminder for the first time using app.

            startService(new Intent(getApplicationContext(), ReminderService.class));
            editor.putInt(PrefKeys.rateUsKey, 0);

            editor.apply();
        } else {
            // On later launches the notification service is started only if it is enabled, and the
            // stored language is applied. The reminder service is started only if it is enabled
            // and not already running; a missing reminder key counts as enabled.
            if (preferences.getBoolean(PrefKeys.notificationKey, false)) {
                startService(new Intent(getApplicationContext(), ShowNotificationService.class));
            }
            String language = preferences.getString(PrefKeys.languageKey, "0");

            applyLanguage(language);
            if (preferences.getBoolean(PrefKeys.cleanUpReminderKey, true)) {

                if (!AccessibilityUtils.isServiceRunning(getApplicationContext(), ReminderService.class)) {
                    startService(new Intent(getApplicationContext(), ReminderService.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {

            super.onBackPressed();

            return;
        }

        // For example, a press at 0 s shows the toast. A press at 1.5 s finds the flag true and
        // exits. A press at 2.5 s finds the flag reset and starts the cycle again.
        exitPending = true;
        Toast.makeText(this, getString(R.string.toast_back_again_to_exit), Toast.LENGTH_SHORT).show();
        // Reset the exit flag after two seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Main", "Calling on create, load setting");
        // preferences must be set before loadSetting reads it.
        preferences = getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        loadSetting();
        // Inflated after loadSetting, so the drawer's labels come in the stored language too.
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initDrawer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // After a rotation or a process restore the fragment manager has brought the fragment back.
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.container);
        // hideFragment runs before the null check, so its effect depends on whether the fragment
        // manager restored mainFragment.
        hideFragment(ft);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            Log.d("Main", "add fragment main");
            ft.add(R.id.container, mainFragment);
        } else {
            ft.show(mainFragment);
        }
        ft.commit();

        // API levels up to and including LOLLIPOP set an alarm, and newer levels schedule a job
        // instead. Both go through AccessibilityUtils.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityUtils.setStartAlarm(this);
        } else {
            AccessibilityUtils.scheduleJobStart(this);
        }
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // An empty key means the item changes no setting. Only positions 1 and 4 set a key. Any
        // position not listed in the switch, including 0, does nothing.
        String key = "";

        switch (position) {
            case 1: // Notification
                key = PrefKeys.notificationKey;
                break;

            case 2: // WhiteList
                startActivity(new Intent(this, WhiteListActivity.class));
                // The drawer is closed only for items that open another activity. Setting toggles
                // and the other actions leave it as it is.
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case 3: // Language
                AppActions.showLanguageDialog(this);
                break;

            case 4: // Clean Reminder
                key = PrefKeys.cleanUpReminderKey;
                break;

            case 5: // Duplicate
                startActivity(new Intent(this, DuplicateFileActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case 6:
                startActivity(new Intent(this, PhoneInfoActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case 7:
                AppActions.feedback(this);
                break;
            case 8:
                AppActions.rateUs(this);
                break;

            case 9:
                AppActions.privacyPolicy(this);
                break;
            case 10:
                AppActions.startGame(this);
                break;
            case 11:
                ((ExpressApplication) getApplication()).buyPremiumNoAds(this);
                break;

        }
        // Both setting items flip their stored value on every tap, so tapping the same item twice
        // restores the original state.
        if (key.length() > 0) {

            toggleServiceForSetting(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the BROADCAST_CHANGE_STATE action with an empty STATE extra on every resume.
        // onStop sends the same intent.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));

    }

    @Override
    protected void onStop() {
        Log.d("Main", "Change state of accessibility service to null");
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
        super.onStop();


    }

}
