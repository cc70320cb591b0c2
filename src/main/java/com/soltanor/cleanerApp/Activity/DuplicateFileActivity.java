/*
 * Finds duplicate files through a bound DuplicateFileService and lets the user pick copies to
 * delete from an expandable list. onCreate binds scanConnection, whose callback starts a scan, and
 * onScanDuplicateCompleted either builds the list with setupList or shows a ForceFinishDialog.
 * Checkbox, click and check-all events arrive over EventBus while the activity is started and edit
 * the groups list in place. The delete button copies the checked items into cleanItems, then
 * starts and binds the service again through cleanConnection. Progress callbacks remove deleted
 * rows, and completion hands off to AdManager, whose close callback opens the done screen.
 */
package com.soltanor.cleanerApp.Activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.widget.DefaultItemAnimator;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.DuplicateGroup;
import com.soltanor.cleanerApp.Service.DuplicateFileService;
import com.soltanor.cleanerApp.adapter.DuplicateExpandableAdapter;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.AdManager;
import com.soltanor.cleanerApp.dialog.FolderDetailDialog;
import com.soltanor.cleanerApp.dialog.ForceFinishDialog;
import com.soltanor.cleanerApp.dialog.WaitingDialog;
import com.soltanor.cleanerApp.event.CheckedPosition;
import com.soltanor.cleanerApp.event.ScanItem;
import com.soltanor.cleanerApp.event.ScanItemPosition;
import com.soltanor.cleanerApp.util.CleanHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the service's scan and clean listener and as the AdManager listener; the service reaches
 * this activity only after the matching connection registers it.
 */
public class DuplicateFileActivity extends BaseToolbarActivity
        implements DuplicateFileService.OnCleanActionListener, DuplicateFileService.OnScanActionListener, AdManager.AdListener {


    /**
     * These flags decide which listener onBackPressed detaches. cleanBound tells onDestroy that the
     * delete connection was bound; the scan connection is bound in onCreate.
     */
    private boolean scanning = false, cleaning = false, cleanBound = false;
    /**
     * Parent rows of the list, replaced by the scan result in onScanDuplicateCompleted; the event
     * handlers and the progress callback then read and change it by the parent and child positions
     * they receive.
     */
    private ArrayList<DuplicateGroup> groups = new ArrayList<>();
    /**
     * Holds reduced copies of the checked children (package name, child and parent position) that
     * are sent to the service as an intent extra; its size is the denominator of the progress
     * percentage.
     */
    private ArrayList<AppInfo> cleanItems = new ArrayList<>();
    /**
     * Written by whichever connection connects, since both connections share this one field;
     * onBackPressed and onServiceDisconnected set it back to null.
     */
    private DuplicateFileService duplicateService;
    private ProgressBar cleaningProgress;
    private TextView percentText;
    private DuplicateExpandableAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created during construction on the main thread, so runnables posted from the clean callbacks
     * run there.
     */
    private Handler handler = new Handler();
    private WaitingDialog waitingDialog;

    /**
     * Created on the first onResume and reloaded on each later one; its cleanedSize field collects
     * the sizes of the items picked for deletion.
     */
    AdManager adManager;

    private void initAd() {
        if (adManager == null) {
            adManager = new AdManager(this, this);
        } else {
            adManager.reloadAd();
        }
    }

    /**
     * Stops the dialog's rotation at once and dismisses it 400 ms later, with the null and
     * isShowing check guarding the delayed run. It expects onScanDuplicateStarted to have created
     * waitingDialog.
     */
    public void stopRotateTheDialogWaiting() {
        waitingDialog.stopRotateWaiting();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        }, 400);
    }

    /**
     * Once bound, registers this activity as scan listener and starts a scan only if the service
     * is not already running one, so a rebind does not restart it.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            duplicateService = ((DuplicateFileService.LocalBinder) iBinder).getService();
            duplicateService.setOnScanActionListener(DuplicateFileActivity.this);
            if (!duplicateService.isScanning()) duplicateService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            duplicateService.setOnScanActionListener(null);
            duplicateService = null;
        }
    };
    /**
     * Follows the same pattern for deletion: the service has already received cleanItems through
     * startService, and startDelete runs only if no delete is in progress.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            duplicateService = ((DuplicateFileService.LocalBinder) iBinder).getService();
            duplicateService.setOnCleanActionListener(DuplicateFileActivity.this);
            if (!duplicateService.isCleaning()) duplicateService.startDelete();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            duplicateService.setOnCleanActionListener(null);
            duplicateService = null;
        }
    };

    /**
     * Runs after a scan that found groups. Each group is passed to CleanHelper.getIconAndPosition
     * with its index and the total count, and the result replaces it before the adapter is built.
     * The method also shows the delete button, links expand state to the model and asks for
     * storage permission with request code 2, which onRequestPermissionsResult handles.
     */
    private void setupList() {
        for (int i = 0; i < groups.size(); i++) {
            DuplicateGroup groupInfo = groups.get(i);
            DuplicateGroup infoGroup = CleanHelper.getIconAndPosition(getApplicationContext(), groupInfo, i, groups.size());
            groups.set(i, infoGroup);
        }
        findViewById(R.id.frame_btn_delete).setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new DuplicateExpandableAdapter(this, groups);
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                // Expansion state is stored on the group itself, so the parent row is redrawn to
                // match.
                groups.get(position).setExpand(true);
                adapter.notifyParentItemChanged(position);
            }

            @Override
            public void onListItemCollapsed(int position) {
                groups.get(position).setExpand(false);
                adapter.notifyParentItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        CleanHelper.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        findViewById(R.id.btnDelete).setOnClickListener(cleanClickListener);

        cleaningProgress = (ProgressBar) findViewById(R.id.progressBar_Cleaning);
        percentText = (TextView) findViewById(R.id.percent_cleaning);
        AccessibilityUtils.checkPermissionStorage(this, 2);

    }

    /**
     * Each child marked isClean becomes a new AppInfo carrying only its package name and
     * positions, and its clean size is added to adManager.cleanedSize. For example, two checked
     * copies of 3 and 5 bytes add two items and raise cleanedSize by 8. The list is then sent with
     * the intent before the service is started and bound.
     */
    View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cleaning = true;
            // A default animator with 250 ms removals animates the rows that the progress callback
            // takes out.
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.getItemAnimator().setRemoveDuration(250);
            final Intent intent = new Intent(getApplicationContext(), DuplicateFileService.class);
            for (DuplicateGroup group : groups) {
                for (AppInfo childInfo : group.getAppScans()) {
                    if (childInfo.isClean()) {
                        AppInfo item = new AppInfo();
                        item.setPackageName(childInfo.getPackageName());
                        item.setPosition(childInfo.getPosition());
                        item.setParentPosition(childInfo.getParentPosition());
                        cleanItems.add(item);
                        adManager.cleanedSize = adManager.cleanedSize + childInfo.getCleanSize();
                    }
                }
            }
            intent.putExtra("clean_app_duplicates", cleanItems);
            // The service is started before it is bound, and both calls use the application
            // context, which is also the context onDestroy uses to unbind.
            getApplicationContext().startService(intent);
            getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);
            cleanBound = true;
            // The button frame hides over 250 ms, and only when that ends is it removed and the
            // progress frame shown with the show animation.
            final Animation aniShow = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
            Animation aniHide = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);

            aniHide.setDuration(250);
            aniShow.setDuration(250);
            aniHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.frame_btn_delete).setVisibility(View.GONE);
                    findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                    findViewById(R.id.frame_progressbar_cleaning).startAnimation(aniShow);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.frame_btn_delete).startAnimation(aniHide);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the scan connection is bound here; the scan itself starts in its
        // onServiceConnected.
        Intent scanIntent = new Intent(DuplicateFileActivity.this, DuplicateFileService.class);
        getApplication().bindService(scanIntent, scanConnection, Context.BIND_AUTO_CREATE);
        // An analytics failure is caught and printed so it cannot stop the screen from opening.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Duplicate File")
                    .putCustomAttribute("Delete Duplicate File", 3));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_duplicate_file;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.menu_duplicate_file);
    }

    /**
     * The request code is not checked, so any OK result is taken as a granted URI. Its string and
     * a flag are saved to the clean settings preferences. Other results leave the preferences
     * unchanged because the editor is never applied.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int req, int resultCode, Intent intent) {
        SharedPreferences.Editor prefEdit = getApplicationContext().getSharedPreferences(PrefKeys.cleanSettingPrefName,
                MODE_PRIVATE).edit();
        if (resultCode == RESULT_OK) {
            Uri treeUri = intent.getData();

            // Persist URI in shared preference so that you can use it later.
            prefEdit.putString(PrefKeys.uriKey, treeUri.toString());
            prefEdit.putBoolean(PrefKeys.takePersistableUriPermissionKey, true);
            prefEdit.apply();

            // Persist access permissions.
            final int takeFlags = intent.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

        }
    }

    /**
     * No thread mode is given, so the event is delivered on the posting thread. The handler
     * toggles one child by its parent and child positions through CleanHelper, which is also
     * handed the group, then redraws both the child row and its parent row.
     */
    @Subscribe
    public void onAppScanCheckboxEvent(ScanItem scanItem) {
        DuplicateGroup groupInfo = groups.get(scanItem.getParentPosition());
        if (scanItem.isCheck()) {
            CleanHelper.checkItemDuplicate(groupInfo.getAppScans(), scanItem.getPosition(), groupInfo);
        } else {
            CleanHelper.unCheckItemDuplicate(groupInfo.getAppScans(), scanItem.getPosition(), groupInfo);
        }
        groups.set(scanItem.getParentPosition(), groupInfo);
        adapter.notifyChildItemChanged(scanItem.getParentPosition(), scanItem.getPosition());
        adapter.notifyParentItemChanged(scanItem.getParentPosition());
    }

    /**
     * Opens the detail dialog for the child found at the event's parent and child positions.
     */
    @Subscribe
    public void onAppScanClickEvent(ScanItemPosition scanItemPosition) {
        AppInfo info = groups.get(scanItemPosition.getParentPosition()).getAppScans().get(scanItemPosition.getPosition());
        new FolderDetailDialog(this, info).show();
    }

    @Override
    public void onBackPressed() {
        // The service keeps running; only this activity's listener is dropped so later callbacks
        // don't reach a finishing screen. duplicateService is null until the connection is made, hence
        // the catch. With neither flag set nothing is detached.
        super.onBackPressed();
        try {
            if (scanning) {
                duplicateService.setOnScanActionListener(null);
                duplicateService = null;
            } else if (cleaning) {
                duplicateService.setOnCleanActionListener(null);
                duplicateService = null;
            } else return;
            finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the bar to 100 on the main thread, then calls adManager.completed() one second later;
     * the ad callbacks below take it from there.
     */
    @Override
    public void onCleanDuplicateCompleted(Context context, boolean success) {
        cleaning = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                CleanHelper.setProgressCleaning(100, cleaningProgress, percentText);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.completed();
            }
        }, 1000);

    }

    @Override
    public void onCleanDuplicateProgressUpdated(Context context, String packageName, String currentWork) {

        // currentWork carries a count as a decimal string, and parseInt throws on anything else.
        // The percentage is that count over the cleanItems size, capped at 100 when the count
        // exceeds the size. With 4 items and count 3, 3/4*100 gives 75; count 5 gives 4/4*100 =
        // 100.
        int currentCleaning = Integer.parseInt(currentWork);
        int size = cleanItems.size();
        int progress = (int) (currentCleaning > size ? ((float) size / size * 100) : ((float) currentCleaning / size * 100));
        // Posted to the main-thread handler so the bar, the list and the adapter are changed
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CleanHelper.setProgressCleaning(progress, cleaningProgress, percentText);
                // Drop the cleaned item, and its group once the group is empty
                for (int j = 0; j < groups.size(); j++) {
                    DuplicateGroup infoGroup = groups.get(j);
                    for (int k = 0; k < infoGroup.getAppScans().size(); k++) {
                        AppInfo childInfo = infoGroup.getAppScans().get(k);
                        if (childInfo.getPackageName().equals(packageName)) {
                            infoGroup.getAppScans().remove(k);
                            adapter.notifyChildItemRemoved(j, k);
                            if (infoGroup.getAppScans().size() == 0) {
                                groups.remove(j);
                                adapter.notifyParentItemRemoved(j);
                            }
                            break;
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onCleanDuplicateStarted(Context context) {
        cleaning = true;
    }

    @Override
    public void onDestroy() {
        // Unbinding uses the application context the bind used.
        getApplication().unbindService(scanConnection);
        // stopService below ends the started service once both connections are released.
        if (cleanBound) getApplication().unbindService(cleanConnection);
        Log.d("Duplicate", "calling destroy service");
        stopService(new Intent(this, DuplicateFileService.class));
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Checks or unchecks every child of the group at the event's
     * position, then notifies each child index from 0 to size minus 1 and finally the parent row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDuplicateCheckAllEvent(CheckedPosition checkedPosition) {
        DuplicateGroup groupInfo = groups.get(checkedPosition.getPosition());
        if (checkedPosition.isChecked()) {
            CleanHelper.checkListDuplicate(groupInfo.getAppScans(), groupInfo);
        } else {
            CleanHelper.unCheckListDuplicate(groupInfo.getAppScans(), groupInfo);
        }
        groups.set(checkedPosition.getPosition(), groupInfo);
        for (int j = 0; j < groupInfo.getAppScans().size(); j++) {
            adapter.notifyChildItemChanged(checkedPosition.getPosition(), j);
        }
        adapter.notifyParentItemChanged(checkedPosition.getPosition());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the storage request from setupList; when it is granted, the SD card path is
        // checked. Other codes are ignored.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AccessibilityUtils.checkTheSDCardPath(this);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the user can press delete, so adManager exists when the click listener adds
        // to cleanedSize.
        initAd();
    }

    /**
     * Replaces groups with the service's list, or shows a ForceFinishDialog when the list is
     * empty. The waiting dialog is stopped in both cases.
     */
    @Override
    public void onScanDuplicateCompleted(Context context, ArrayList<DuplicateGroup> groups) {
        scanning = false;
        this.groups = groups;
        if (groups.size() > 0) {
            setupList();
        } else {
            ForceFinishDialog dialog = new ForceFinishDialog(this);
            dialog.show();
        }
        stopRotateTheDialogWaiting();
    }

    @Override
    public void onScanDuplicateProgressUpdated(Context context, String currentWork) {

    }

    /**
     * Creates and shows the waiting dialog; a failure while showing it is caught so the scan
     * callbacks still proceed.
     */
    @Override
    public void onScanDuplicateStarted(Context context) {
        scanning = true;
        waitingDialog = new WaitingDialog(this);
        try {
            waitingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus delivers the checkbox, click and check-all events only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void ADLoaded() {
        // Shows the ad only when isCompleted is set; an ad that loads earlier is not shown here.
        if (adManager.isCompleted) {
            adManager.showAd();
        }
    }

    /**
     * Adds one to cleanedSize before passing it on, so a total of 8 reaches the done screen as 9
     * and a total of 0 as 1. This activity then finishes.
     */
    private void openDoneScreen() {
        Intent i = new Intent(getApplicationContext(), DoneAdsActivity.class);
        adManager.cleanedSize ++;
        i.putExtra(DoneAdsActivity.EXTRA_CLEAN_SIZE, adManager.cleanedSize);
        startActivity(i);
        finish();
    }
    @Override
    public void ADIsClosed() {
        // Opens the done screen only when isCompleted is set; closing an ad before that does
        // nothing.
        if (adManager.isCompleted) {
            openDoneScreen();
        }
    }
}
