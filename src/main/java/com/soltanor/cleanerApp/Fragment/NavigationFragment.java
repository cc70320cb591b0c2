/*
 * Drawer menu that turns taps on its rows and toggles into position numbers and hands them to the
 * host activity, which must implement NavigationDrawerCallbacks. onAttach stores the host as
 * callbacks and onDetach clears it. onViewCreated looks up and wires the views, and each onResume
 * then re-reads the toggle states and the app version. The fragment does not store toggle values
 * itself; it only reports the click, so saving them is left to the host.
 */
package com.soltanor.cleanerApp.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.constants.PrefKeys;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationFragment extends Fragment {

    LinearLayout languageItem;
    ToggleButton notificationToggle;
    LinearLayout duplicateFileItem;
    LinearLayout phoneInfoItem;
    LinearLayout feedbackItem;
    LinearLayout rateUsItem;
    LinearLayout privacyPolicyItem;
    LinearLayout whiteListItem;
    LinearLayout game2048Item;
    LinearLayout noAdsItem;
    ToggleButton cleanUpReminderToggle;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * One listener serves every item and maps the clicked view, by identity, to a fixed position
     * from 1 to 11. The host relies on these numbers, so renumbering changes what each tap does.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(notificationToggle)) {
                selectItem(1);
            } else if (view.equals(whiteListItem)) {
                selectItem(2);
            } else if (view.equals(languageItem)) {
                selectItem(3);
            } else if (view.equals(cleanUpReminderToggle)) {
                selectItem(4);
            } else if (view.equals(duplicateFileItem)) {
                selectItem(5);
            } else if (view.equals(phoneInfoItem)) {
                selectItem(6);
            } else if (view.equals(feedbackItem)) {
                selectItem(7);
            } else if (view.equals(rateUsItem)) {
                selectItem(8);
            } else if (view.equals(privacyPolicyItem)) {
                selectItem(9);
            } else if (view.equals(game2048Item)) {
                selectItem(10);
            } else if (view.equals(noAdsItem)) {
                selectItem(11);
            }
        }
    };

    public NavigationFragment() {
    }

    /**
     * Runs from onViewCreated, when getView is already non-null. initDraw, called later from
     * onResume, depends on the toggles found here. A ToggleButton flips its checked state itself
     * on a tap, before this listener reports the position.
     */
    private void bindViews() {
        languageItem = (LinearLayout) getView().findViewById(R.id.navigation_item_language);
        cleanUpReminderToggle = (ToggleButton) getView().findViewById(R.id.toggle_nav_clean_up_reminder);
        notificationToggle = (ToggleButton) getView().findViewById(R.id.toggle_nav_notification);
        duplicateFileItem = (LinearLayout) getView().findViewById(R.id.navigation_item_duplicate_file);
        feedbackItem = (LinearLayout) getView().findViewById(R.id.navigation_item_feedback);
        game2048Item = (LinearLayout) getView().findViewById(R.id.navigation_item_game2048);
        noAdsItem = (LinearLayout) getView().findViewById(R.id.navigation_item_no_ads);
        phoneInfoItem = (LinearLayout) getView().findViewById(R.id.navigation_item_phone_info);
        rateUsItem = (LinearLayout) getView().findViewById(R.id.navigation_item_rate_us);
        privacyPolicyItem = (LinearLayout) getView().findViewById(R.id.navigation_item_privacy_policy);
        whiteListItem = (LinearLayout) getView().findViewById(R.id.navigation_item_white_list);
        languageItem.setOnClickListener(itemClickListener);
        notificationToggle.setOnClickListener(itemClickListener);
        cleanUpReminderToggle.setOnClickListener(itemClickListener);
        duplicateFileItem.setOnClickListener(itemClickListener);
        feedbackItem.setOnClickListener(itemClickListener);
        phoneInfoItem.setOnClickListener(itemClickListener);
        rateUsItem.setOnClickListener(itemClickListener);
        privacyPolicyItem.setOnClickListener(itemClickListener);
        whiteListItem.setOnClickListener(itemClickListener);
        game2048Item.setOnClickListener(itemClickListener);
        noAdsItem.setOnClickListener(itemClickListener);
    }

    /**
     * Taps that arrive after onDetach has nulled callbacks are dropped.
     */
    private void selectItem(int position) {
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void initDraw() {
        SharedPreferences sharedPref = getContext().getSharedPreferences(PrefKeys.cleanSettingPrefName, Context.MODE_PRIVATE);
        // A missing notification setting reads as off, while a missing clean-up reminder setting
        // below reads as on. That matches the default the reminder receivers use when deciding
        // whether to post.
        if (!sharedPref.getBoolean(PrefKeys.notificationKey, false))
            notificationToggle.setChecked(false);
        else
            notificationToggle.setChecked(true);
        if (!sharedPref.getBoolean(PrefKeys.cleanUpReminderKey, true))
            cleanUpReminderToggle.setChecked(false);
        else
            cleanUpReminderToggle.setChecked(true);
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;

        try {
            // Flags 0 requests only the basic package info, which already carries versionName.
            info = manager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = info.versionName;
        TextView versionTxt = (TextView) getView().findViewById(R.id.txt_version);
        versionTxt.setText("Version " + versionName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a clear message,
            // instead of failing later at the first click.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        // Replaces the library's process-wide default font config each time this view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity and selectItem stops
        // forwarding.
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the toggles and version text reflect values that may have
        // changed while the fragment was hidden.
        initDraw();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * The position passed is one of the values assigned in itemClickListener, 1 through 11.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
