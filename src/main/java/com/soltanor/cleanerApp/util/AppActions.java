/*
 * Static entry points for menu actions: each takes the current Activity, starts feedback email,
 * the privacy policy screen, the store page or the game, shows the language or rate dialog, and
 * returns at once.
 */
package com.soltanor.cleanerApp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.soltanor.cleanerApp.Activity.Game2048Activity;
import com.soltanor.cleanerApp.Activity.PrivacyPolicyActivity;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.dialog.LanguagePickerDialog;
import com.soltanor.cleanerApp.dialog.RateDialog;

public class AppActions {

  public static void feedback(Activity activity) {
    // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the chooser lets the
    // user pick one even if a default is set.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    String mailto = "mailto:support@mailhost.example";
    emailIntent.setData(Uri.parse(mailto));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Cleaner & Booster]");
    activity.startActivity(Intent.createChooser(emailIntent, "Send feedback"));
  }

  public static void privacyPolicy(Activity activity) {
    Intent i = new Intent(activity, PrivacyPolicyActivity.class);
    activity.startActivity(i);
  }

  public static void rateUs(Activity activity) {
    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    // NO_HISTORY and MULTIPLE_TASK with NEW_DOCUMENT open the store in its own task, so Back
    // returns here.
    try {
      SharedPreferences sharedPreferences = activity.getSharedPreferences(PrefKeys.cleanSettingPrefName,
          Context.MODE_PRIVATE);
      // commit() writes synchronously, and it runs before the launch so the value 3 is stored even
      // when the store app is missing and the web fallback runs.
      sharedPreferences.edit().putInt(PrefKeys.rateUsKey, 3).commit();
      activity.startActivity(goToMarket);
    }
    catch (ActivityNotFoundException e) {
      // Reached only when no app handles the market: scheme; the same package id opens the store's
      // web page in a browser.
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
  }

  public static void showLanguageDialog(final Activity activity) {
    final LanguagePickerDialog dialog = new LanguagePickerDialog(activity);
    dialog.show();
  }

  public static void showRateDialog(final Activity activity) {
    final RateDialog dialog = new RateDialog(activity);
    dialog.show();
  }

  public static void startGame(Activity activity) {
    Intent i = new Intent(activity, Game2048Activity.class);
    activity.startActivity(i);
  }


}
