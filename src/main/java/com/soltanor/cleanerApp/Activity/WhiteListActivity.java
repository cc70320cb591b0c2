/*
 * Keeps one list instance shared with the adapter. refresh refills it from WhiteListDatabaseHelper
 * and notifies the adapter. Removals arrive as PackageInfo2 events on the default EventBus, and
 * they are received only between onStart and onStop.
 */
package com.soltanor.cleanerApp.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.Object.WhiteListApp;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.adapter.WhiteListAdapter;
import com.soltanor.cleanerApp.database.WhiteListDatabaseHelper;
import com.soltanor.cleanerApp.event.PackageInfo2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the white-listed apps by name and icon; an app's remove button takes it off the list.
 */
public class WhiteListActivity extends BaseToolbarActivity {

    private WhiteListDatabaseHelper whiteList;
    /**
     * The adapter holds this same instance, so refresh changes it in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    private List<WhiteListApp> apps = new ArrayList<>();
    private WhiteListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_white_list;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.nav_white_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteList = new WhiteListDatabaseHelper(this);
        adapter = new WhiteListAdapter(apps, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the screen is stopped are not delivered to this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The adapter's remove button: the app leaves the database and the list.
     */
    @Subscribe
    public void onRemoveEvent(PackageInfo2 event) {
        // The row is matched by package name alone; that is the only field this WhiteListApp
        // carries.
        whiteList.deleteApp(new WhiteListApp(event.getPackageName()));
        refresh();
    }

    /**
     * Reloads the list from the database with each app's name; the adapter looks up the icons.
     */
    private void refresh() {
        apps.clear();
        for (WhiteListApp app : whiteList.getAllWhiteListApps()) {
            // Names are not stored in the database, so each app's name is looked up again through
            // CleanerMemoryService.getAppNameFromPackage on every reload.
            app.setAppName(CleanerMemoryService.getAppNameFromPackage(this, app.getPackageName()));
            apps.add(app);
        }
        adapter.notifyDataSetChanged();
        // The empty text is shown only when the database returned no apps.
        findViewById(R.id.txt_empty).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
