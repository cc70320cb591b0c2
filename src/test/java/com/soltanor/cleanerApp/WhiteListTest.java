/*
 * Robolectric test of the white-list screen. It installs two fake packages with labels in the
 * shadow PackageManager and stores them through WhiteListDatabaseHelper. It then opens
 * WhiteListActivity and checks that the rows show the labels, that each delete click removes the
 * app from both the list and the database, and that the empty view appears once none are left.
 * names forces a measure and layout pass before reading the rows, because without one the
 * RecyclerView would have no current children to read.
 */
package com.soltanor.cleanerApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.WhiteListActivity;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    @Test
    public void listsStoredAppsByNameAndRemovesOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity must read what this helper writes, so both work on the same database of the
        // Robolectric application.
        WhiteListDatabaseHelper db = new WhiteListDatabaseHelper(context);
        // The rows show these labels, not the package names, so each package must be installed
        // with a label before the screen is built.
        install(context, "com.example.mail", "Mail");
        install(context, "com.example.maps", "Maps");
        db.insertApp(new WhiteListApp("com.example.mail"));
        db.insertApp(new WhiteListApp("com.example.maps"));

        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        View empty = activity.findViewById(R.id.txt_empty);
        // The apps go in in the same order their names sort, so this check can't tell insertion
        // order from name order.
        assertEquals("[Mail, Maps]", names(list).toString());
        assertEquals(View.GONE, empty.getVisibility());

        // The first row is Mail, so after this click only com.example.maps may remain in the
        // database.
        list.getChildAt(0).findViewById(R.id.img_del_white_list).performClick();
        assertEquals("[Maps]", names(list).toString());
        assertEquals(1, db.getAllWhiteListApps().size());
        assertEquals("com.example.maps", db.getAllWhiteListApps().get(0).getPackageName());

        // Removing the last row must switch the empty view from GONE to VISIBLE.
        list.getChildAt(0).findViewById(R.id.img_del_white_list).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static void install(Context context, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The names the rows show, after the list has laid out its rows again. */
    private static List<String> names(RecyclerView list) {
        // An exact 480 by 800 pass makes the RecyclerView bind its rows now. Only rows that fit in
        // 800 pixels become children, which is enough for two rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }
}
