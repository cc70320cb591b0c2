/*
 * Shared constants: SharedPreferences file and key names, ad click and reminder limits,
 * notification ids and cooldown intervals. The fields are public static but not final, so any code
 * can reassign them at runtime.
 */
package com.soltanor.cleanerApp.constants;

public class PrefKeys {
    /**
     * Name of the SharedPreferences file. ForceFinishDialog opens it to store
     * cantPickUriRootSdcardKey.
     */
    public static String cleanSettingPrefName = "cleanSetting";
    public static String uriKey = "URI";
    public static String cantPickUriRootSdcardKey = "cant_pick_uri_root_sdcard";
    public static String notificationKey = "notification";
    public static String cleanUpReminderKey = "clean-up-reminder";
    public static String languageKey = "language";
    public static String rateUsKey = "rate-us";
    public static String timesShowRateKey = "times-show-rate";
    public static String widthSpeedPointerKey = "width_speed_pointer";
    public static String heightSpeedPointerKey = "height_speed_pointer";
    public static String accessibilityNotConnectedKey = "accessibility_service_cannot_connected";
    public static String accessibilityCannotCacheKey = "accessibility_service_cannot_cache_cleaned";
    public static int maxAdClicks = 2;
    public static String appAdsKey = "app-ads";
    public static int boosterNotificationId = 0;
    public static int cleanReminderId = 1;
    public static int boosterReminderId = 2;
    /**
     * 300000 ms is 5 minutes.
     */
    public static int boostIntervalMs = 300000;
    public static String timeBoostKey = "time-boost";
    public static String createShortcutKey = "create-short-cut";
    public static String timeCoolKey = "time-cool";
    /**
     * Also 5 minutes, the same as boostIntervalMs.
     */
    public static int coolIntervalMs = 300000;
    public static String lastTemperatureKey = "last-temperature";
    public static String takePersistableUriPermissionKey = "take_persistable_uri_permission";
    public static int defaultCleanMode = 2;
}
