/*
 * Extends RemoteViews so that each determinate setProgressBar call also sets a secondary progress
 * on the same view.
 */
package com.soltanor.cleanerApp.Notification;

import android.annotation.SuppressLint;
import android.widget.RemoteViews;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class MyRemoteViews extends RemoteViews {
    @Override
    public void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        super.setProgressBar(viewId, max, progress, indeterminate);
        if (!indeterminate){
            // secondary progress covers the remainder of the bar, minus a small gap
            int finish = max-5-progress;
            this.setInt(viewId, "setSecondaryProgress",  finish);
        }
    }
    protected MyRemoteViews(){ super((Map) null);}
}
