/*
 * Checks the language picker reached from the main screen's drawer. Choosing an entry in the
 * dialog stores its position as a string in the clean-settings preferences, then finishes the main
 * screen and starts it again in that language. A stored position is also applied when the main
 * screen next starts. The drawer's language label and the speed-booster text show that the
 * resources switched locale.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.constants.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.cleanSettingPrefName, 0);

    @Test
    public void pickingALanguageSavesItAndRestartsTheMainScreenInIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_language).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.language_recycler_view);
        // Lets the dialog's list lay out its rows, so that the tap can find row 2 by position.
        shadowOf(Looper.getMainLooper()).idle();
        tap(list, 2);

        // The stored value is the tapped position, 2, which the restarted screen shows as Spanish.
        assertEquals("2", prefs.getString(PrefKeys.languageKey, null));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        // A single-top main screen would take the intent itself and then finish, closing the app.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, main.getPackageManager().getActivityInfo(
                restart.getComponent(), 0).launchMode);
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Idioma", drawerLabel(spanish));
        assertEquals("Medidor de aceleración", text(spanish, R.id.txt_speed_booster));
    }

    @Test
    public void theSavedLanguageIsAppliedAtTheNextStart() {
        // Position 5 is stored before the main screen starts, and that screen then shows Russian
        // texts.
        prefs.edit().putBoolean(PrefKeys.notificationKey, false).putString(PrefKeys.languageKey, "5").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Язык", drawerLabel(main));
        assertEquals("Индикатор ускорения", text(main, R.id.txt_speed_booster));
    }

    /**
     * Taps by dispatching a down and then an up event to the list itself, near the row's left edge
     * and at its vertical middle, so the list's own touch handling picks the row; the up comes 50
     * ms after the down.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 1, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String drawerLabel(MainActivity main) {
        // The language drawer item's label is its first child.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.navigation_item_language)).getChildAt(0)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
