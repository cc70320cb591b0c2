/*
 * Assembles a reminder notification from a custom layout whose two-line message and button label
 * are painted into bitmaps with the asset font. Tapping the body opens MainActivity and dismisses
 * the notification, while the button starts a service with the CLEAN_AND_EXIT action. The
 * constructor fills every view in place, so the content is fixed once the builder is made.
 */
package com.soltanor.cleanerApp.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.MainActivity;
import com.soltanor.cleanerApp.Service.CleanerCacheService;
import com.soltanor.cleanerApp.Service.CleanerMemoryService;
import com.soltanor.cleanerApp.constants.PrefKeys;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

/**
 * Builder for a one-shot reminder notification. The reminder id decides both the text and whether the
 * button runs the cache or the memory service.
 */
public class RemindNotification extends NotificationCompat.Builder {
    private Context context;
    public RemindNotification(Context contextIn, int reminderId) {
        super(contextIn);
        this.context = contextIn;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_remind);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once its body is tapped. The lights flash the given
        // colour 600 ms on and 4000 ms off where the device supports them.
        this.setSmallIcon(R.drawable.ic_notification_app)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setCustomContentView(contentView)
                .setLights(Color.parseColor("#2979FF"), 600, 4000);
        contentView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
        contentView.setImageViewBitmap(R.id.txt_notification, buildTextNotiRemind(reminderId));
        // Only these two ids set a button label. Any other id leaves the button image as the
        // layout defines it.
        if (reminderId == PrefKeys.boosterReminderId){
            contentView.setImageViewBitmap(R.id.txt_remind_notification_btn, buildTextNotiRemindButton("Booster"));
        }else if (reminderId == PrefKeys.cleanReminderId){
            contentView.setImageViewBitmap(R.id.txt_remind_notification_btn, buildTextNotiRemindButton("Clean"));
        }
        Intent cleanIntent;
        // Every id other than cleanReminderId goes to CleanerMemoryService.
        if (reminderId == PrefKeys.cleanReminderId){
            cleanIntent = new Intent(context, CleanerCacheService.class);
        }else {
            cleanIntent = new Intent(context, CleanerMemoryService.class);
        }
        // Both services receive the same action string, so which one runs depends only on the
        // component chosen above.
        cleanIntent.setAction("com.sampledev.clean.CLEAN_AND_EXIT");
        // With flags 0 and request code 0, an existing equal PendingIntent is reused as is. The
        // cache and memory intents differ by component, so each gets its own.
        PendingIntent remoteIntent = PendingIntent.getService(context, 0, cleanIntent, 0);
        contentView.setOnClickPendingIntent(R.id.layout_btn_remind_noti, remoteIntent);
        // The container and the button share the intent, so a tap on either starts the service.
        contentView.setOnClickPendingIntent(R.id.button_remind_noti, remoteIntent);
    }

    /**
     * Draws two left-aligned lines on a 220x45 dp bitmap: the noti_*_remind_1 string above the
     * midpoint and the _2 string below it. Any id other than cleanReminderId gets the booster
     * strings.
     */
    public Bitmap buildTextNotiRemind(int reminderId) {
        int heightNotification = (int) AccessibilityUtils.convertDpToPixel(45, context);
        int widthNotification = (int) AccessibilityUtils.convertDpToPixel(220, context);
        int textNotificationSize = (int) AccessibilityUtils.convertSpToPixel(14, context);
        int padding = (int) AccessibilityUtils.convertSpToPixel(1, context);
        Bitmap bitmap = Bitmap.createBitmap(widthNotification, heightNotification, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf");
        textPaint.setTypeface(type);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.black));
        textPaint.setTextSize(textNotificationSize);
        Rect bounds = new Rect();
        String text;
        String title;
        if (reminderId == PrefKeys.cleanReminderId){
            text = context.getString(R.string.noti_clean_remind_1);
            title = context.getString(R.string.noti_clean_remind_2);
        }else{
            text = context.getString(R.string.noti_booster_remind_1);
            title = context.getString(R.string.noti_booster_remind_2);
        }
        /// draw text
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The lower baseline sits padding plus one text height below the middle, and the upper
        // baseline sits padding above it. For example, a 90 px bitmap with 2 px padding and 20 px
        // text height puts the upper baseline at 43 and the lower at 67.
        int y = (heightNotification / 2) + padding + bounds.height();
        canvas.drawText(title, 0, y, textPaint);
        canvas.drawText(text, 0, (heightNotification / 2) - padding, textPaint);
        return bitmap;
    }

    /**
     * Draws label in white, centred on a 60x34 dp bitmap from its measured bounds. The constructor
     * calls it only for the booster and clean ids.
     */
    public Bitmap buildTextNotiRemindButton(String label) {
        int heightNotification = (int) AccessibilityUtils.convertDpToPixel(34, context);
        int widthNotification = (int) AccessibilityUtils.convertDpToPixel(60, context);
        int textNotificationSize = (int) AccessibilityUtils.convertSpToPixel(13, context);
        Bitmap bitmap = Bitmap.createBitmap(widthNotification, heightNotification, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf");
        textPaint.setTypeface(type);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setTextSize(textNotificationSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        int x = (widthNotification / 2) - bounds.width() / 2;
        int y = (heightNotification / 2) + bounds.height() / 2;
        canvas.drawText(label, x, y, textPaint);
        return bitmap;
    }

}
