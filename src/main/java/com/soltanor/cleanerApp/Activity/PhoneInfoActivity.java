package com.soltanor.cleanerApp.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.cpu.RootUtils;
import com.soltanor.cleanerApp.cpu.StorageUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fills in device facts once in onCreate, then refreshes CPU usage every second from onStart until
 * the timer is stopped.
 */
public class PhoneInfoActivity extends BaseToolbarActivity {

  private Timer timer;

  private TimerTask timerTask;

  private Handler handler = new Handler();

  // Samples /proc/stat twice and returns the busy share of the elapsed CPU time
  private float getCpuUsage() {

    long idle1;

    long cpu1;

    long idle2;

    long cpu2;

    try {

      RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

      String[] toks = reader.readLine().split(" +");

      // The first line is split on runs of spaces, so token 0 is the "cpu" label and token 4 is
      // the idle counter. The busy sum adds tokens 1 to 3 and 5 to 8.
      idle1 = Long.parseLong(toks[4]);

      cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
          + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
          + Long.parseLong(toks[8]);

      try {
        // Gap between the two samples. This runs on the timer's thread; only the figures are posted
        // to the main thread through handler.
        Thread.sleep(360);
      } catch (Exception e) {}

      // Rereads from the start; each read of /proc/stat returns current counters.
      reader.seek(0);

      String load = reader.readLine();

      reader.close();

      toks = load.split(" +");

      idle2 = Long.parseLong(toks[4]);

      cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
          + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
          + Long.parseLong(toks[8]);

    } catch (IOException e) {

      e.printStackTrace();

      return 0;

    }

    // Busy growth divided by total growth. For example, busy +30 and busy+idle +120 gives 0.25. A
    // read failure returns 0.
    return (float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
  }

  @Override public int getLayoutId() {
    return R.layout.activity_phone_info;
  }

  @Override public String getToolbarText() {
    return getString(R.string.menu_phone_info);
  }

  public void initDraw() {
    ((TextView)findViewById(R.id.txt_system_os_version)).setText("Android "+ Build.VERSION.RELEASE);


    // check imei, root state
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

      ((TextView)findViewById(R.id.txt_imei)).setText(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
    }

    TextView txtRootState = (TextView) findViewById(R.id.txt_root_state);
    if(RootUtils.isDeviceRooted()){
      txtRootState.setText(getString(R.string.device_info_rooted));
    }


    // Ram
    long freeRam = FileSizeUtils.getFreeRAM(this.getApplicationContext());

    long totalRam = FileSizeUtils.getTotalRAM(this.getApplicationContext());

    // Used share drives the bar; for example, 1.5 GB used of 3 GB gives 0.5.
    long usedRam = totalRam - freeRam;
    ((TextView)findViewById(R.id.txt_ram_info)).setText(FileSizeUtils.convertFileSize(usedRam));
    ((MagicProgressBar)findViewById(R.id.progress_ram)).setSmoothPercent((float)usedRam/totalRam);

    // SD Card
    if(StorageUtil.getSDCardTotal(getApplicationContext()) != 0L){
      findViewById(R.id.layout_sd_card_info).setVisibility(View.VISIBLE);
      long freeSD =  StorageUtil.getSDCardFree(getApplicationContext());
      long totalSD = StorageUtil.getSDCardTotal(getApplicationContext());
      long usedSD = totalSD-freeSD;
      ((TextView)findViewById(R.id.txt_sd_card_info)).setText(FileSizeUtils.convertFileSize(usedSD));
      ((MagicProgressBar)findViewById(R.id.progress_sd_card)).setSmoothPercent((float)usedSD/totalSD);
    }

    // Storage
    long freeStorage =  StorageUtil.getSystemSpaceFree(getApplicationContext());
    long totalStorage = StorageUtil.getSystemSpaceTotal(getApplicationContext());
    long usedStorage = totalStorage-freeStorage;
    ((TextView)findViewById(R.id.txt_storage_info)).setText(FileSizeUtils.convertFileSize(usedStorage));
    ((MagicProgressBar)findViewById(R.id.progress_system_storage)).setSmoothPercent((float)usedStorage/totalStorage);
  }

  public void initializeTimerTask() {
    timerTask = new TimerTask() {
      public void run() {

        // Truncates to a whole percent; for example, 0.257 shows as 25%.
        final int cpuUsage = (int)(getCpuUsage()*100);
        handler.post(new Runnable() {
          public void run() {
            ((TextView)findViewById(R.id.txt_cpu_info)).setText(cpuUsage+"%");
            MagicProgressBar progressCpu = (MagicProgressBar)findViewById(R.id.progress_cpu);
            progressCpu.setSmoothPercent((float)(cpuUsage/100.0));
          }
        });
      }
    };
  }

  @Override
  public void onBackPressed() {
    stopTimerTask();
    super.onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initDraw();
  }

  @Override protected void onStart() {
    super.onStart();
    startTimer();
  }

  @Override protected void onStop() {
    stopTimerTask();
    super.onStop();
  }

  /**
   * Each call, in onStart, creates a new Timer thread. stopTimerTask must cancel it, which happens
   * in onStop and onBackPressed.
   */
  public void startTimer() {
    //set a new Timer
    timer = new Timer();

    //initialize the TimerTask's job
    initializeTimerTask();

    //schedule the timer, after the first 500ms the TimerTask will run every 1000ms
    timer.schedule(timerTask, 500, 1000);
  }

  /**
   * Cancelling stops future runs, but a sample already posted to handler still runs once.
   */
  public void stopTimerTask() {
    //stop the timer, if it's not already null
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
