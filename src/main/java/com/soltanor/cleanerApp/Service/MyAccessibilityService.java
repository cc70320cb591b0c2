/*
 * Drives the Settings app's app-details screens by finding nodes and clicking them, as a small
 * state machine fed by broadcasts. The receiver registered in onCreate writes state.
 * onAccessibilityEvent reads that state on each window change that Settings shows. Force stop
 * takes two events, the button and then its dialog's OK. Clear cache may also take two, the
 * storage entry and then the button. On connect the service broadcasts whether the force-stop
 * label exists, so the sender can tell whether the boost can work.
 */
package com.soltanor.cleanerApp.Service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

/**
 * Clicks through the Settings app's app-details screens for the advanced boost and cache clean.
 * The running AdvancedBoosterService or AdvancedCacheService sets the state through
 * BROADCAST_CHANGE_STATE; each app done is told back with BROADCAST_ACCESSIBILITY.
 */
public class MyAccessibilityService extends AccessibilityService {
    /** The Settings app's string names of the labels that this service clicks. */
    public static final String FORCE_STOP_STRING = "force_stop";
    public static final String CLEAR_CACHE_STRING = "clear_cache_btn_text";
    /** The app-details entry that leads to the clear-cache button from Android 6 on. */
    public static final String STORAGE_STRING = "storage_settings";
    /** The state of the advanced boost: force-stop each app. */
    public static final String FORCE_STOP_STATE = "FORCE_STOP";
    private static final String DIALOG_OK_ID = "android:id/button1";
    /**
     * The empty state matches no branch, so events are ignored until a state broadcast arrives;
     * "CLEAN_CACHE" is the other state acted on.
     */
    private String state = "";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A change of state returns early and so never presses back on its own.
            if (intent.getAction().equals("BROADCAST_CHANGE_STATE")) {
                state = intent.getStringExtra("STATE");
                // Closes the Settings screen that is showing, if any, once.
                if (state.equals("CLOSE_SETTING")) {
                    state = "";
                    if (settingsRoot() != null) performGlobalAction(GLOBAL_ACTION_BACK);
                }
                return;
            }
            // A multi back tap presses back twice; BROADCAST_BACK_TAP presses once.
            if (intent.getAction().equals("BROADCAST_MULTI_BACK_TAP"))
                performGlobalAction(GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("BROADCAST_CHANGE_STATE");
        filter.addAction("BROADCAST_BACK_TAP");
        filter.addAction("BROADCAST_MULTI_BACK_TAP");
        // The receiver is registered here and removed in onDestroy, so broadcasts reach it only
        // while the service exists.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        // SHOULD_BOOST is true only when the Settings app holds the force_stop string.
        sendBroadcast(new Intent("BROADCAST_ALLOW_ACCESSIBILITY")
                .putExtra("SHOULD_BOOST", AccessibilityUtils.canFindStringBoostInSetting(this)));
    }

    /**
     * On each new Settings screen: force stop (then OK in its dialog), or clear cache (through the
     * storage entry where the button lives there); an app whose button is disabled is done too.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = settingsRoot();
        // Only window-state changes count, so changes of content within one screen cause no second
        // click.
        if (root == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        if (state.equals(FORCE_STOP_STATE)) {
            // The OK button is looked for first, because after the force-stop click the next
            // window event is the confirmation dialog.
            AccessibilityNodeInfo ok = find(root, null, DIALOG_OK_ID);
            AccessibilityNodeInfo stop = find(root, label(FORCE_STOP_STRING), null);
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                appDone();
            } else if (stop != null && !stop.isEnabled()) {
                appDone();
            } else if (stop != null) {
                stop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        } else if (state.equals("CLEAN_CACHE")) {
            AccessibilityNodeInfo clear = find(root, label(CLEAR_CACHE_STRING), null);
            AccessibilityNodeInfo storage = find(root, label(STORAGE_STRING), null);
            if (clear != null) {
                // A disabled clear button still counts the app as done, so the run moves on to the
                // next app.
                if (clear.isEnabled()) clear.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                appDone();
            } else if (storage != null) {
                storage.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void appDone() {
        // Back is pressed before the broadcast, so the details screen is left before the sender
        // opens the next app.
        performGlobalAction(GLOBAL_ACTION_BACK);
        sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY"));
    }

    private String label(String name) {
        // The label may be null, and find then matches only by id; with a null id as well, nothing
        // matches.
        return AccessibilityUtils.getSettingsString(this, name);
    }

    /** The active window's root when the Settings app shows it, else null. */
    private AccessibilityNodeInfo settingsRoot() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // String.valueOf turns a null package name into "null", which never equals the Settings
        // package.
        return root != null && AccessibilityUtils.SETTINGS_PACKAGE.equals(String.valueOf(root.getPackageName())) ? root : null;
    }

    /**
     * The clickable node at or around the first node whose text holds the label (in any case) or
     * whose view id is the given one; null when there is none.
     */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String label, String id) {
        CharSequence text = node.getText();
        if (label != null && text != null && text.toString().toLowerCase().contains(label.toLowerCase())
                || id != null && id.equals(node.getViewIdResourceName())) {
            // Walks up from the match to the nearest clickable ancestor, since the text often sits
            // in a child of the clickable row; with no clickable ancestor the search goes on into
            // the children.
            for (AccessibilityNodeInfo n = node; n != null; n = n.getParent())
                if (n.isClickable()) return n;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            // The search is depth-first, and the first match in child order wins.
            AccessibilityNodeInfo found = child == null ? null : find(child, label, id);
            if (found != null) return found;
        }
        return null;
    }
}
