/*
 * Builds a persistent notification that shows current RAM and storage use in a custom layout.
 * Tapping the body opens SplashScreenActivity, and the booster button opens
 * ChooseScanningBoostActivity. The constructor reads both percentages once from
 * AccessibilityUtils. It then fills the layout with bitmaps from the three build methods: a
 * percentage ring, a one-line status label and a button label. Every text is painted with the
 * asset font onto a bitmap and set as an image, so the figures are a snapshot and showing new
 * values needs a new builder.
 */
package com.soltanor.cleanerApp.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Activity.ChooseScanningBoostActivity;
import com.soltanor.cleanerApp.Activity.SplashScreenActivity;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;

public class MemoryBoosterNotification extends NotificationCompat.Builder {
    private Context context;
    public MemoryBoosterNotification(Context contextIn) {
        super(contextIn);
        this.context = contextIn;
        // ramPercent feeds both the ring and the status label, so the two always show the same
        // value.
        int ramPercent = AccessibilityUtils.getPercentRamUsage(context);
        int storagePercent = AccessibilityUtils.getPercentStorageUsage(context);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_memory_booster);
        Intent intent = new Intent(context, SplashScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing and not auto-cancelled, so the notification stays after a tap and cannot be
        // swiped away.
        this.setSmallIcon(R.drawable.ic_notification_app)
                .setAutoCancel(false)
                .setContentIntent(pIntent)
                .setCustomContentView(contentView)
                .setOngoing(true);
        contentView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
        contentView.setImageViewBitmap(R.id.circle_process_noti, buildProgressRamNoti(ramPercent));
        contentView.setImageViewBitmap(R.id.txt_booster_notification, buildTextNotiBooster(ramPercent + " % RAM | " + storagePercent + " % STORAGE"));
        contentView.setImageViewBitmap(R.id.txt_booster_notification_btn, buildTextNotiBoosterButton("Booster"));
        Intent booster = new Intent(context, ChooseScanningBoostActivity.class);
        // pIntent also uses request code 0. The two PendingIntents stay distinct because their
        // intents target different activities.
        PendingIntent boosterIntent = PendingIntent.getActivity(context, 0, booster, PendingIntent.FLAG_UPDATE_CURRENT);
        // The container and the button view get the same intent, so a tap on either opens the
        // boost chooser.
        contentView.setOnClickPendingIntent(R.id.layout_btn_booster_noti, boosterIntent);
        contentView.setOnClickPendingIntent(R.id.button_booster_noti, boosterIntent);
    }

    /**
     * Draws a 40x40 dp badge: the percentage text centred inside a two-colour ring. percent is
     * expected in 0..100, and the arc angles below are derived from that range.
     */
    public Bitmap buildProgressRamNoti(int percent) {
        int heightNotification = (int) AccessibilityUtils.convertDpToPixel(40, context);
        int widthNotification = (int) AccessibilityUtils.convertDpToPixel(40, context);
        int textNotificationSize = (int) AccessibilityUtils.convertSpToPixel(13, context);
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
        String text = percent + "%";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The text is centred from its measured bounds: x moves left by half the text width, and
        // the baseline sits half the text height below the middle. For example, a 40 px bitmap
        // with 20x10 px bounds gives x = 10 and y = 25.
        int x = (widthNotification / 2) - bounds.width() / 2;
        int y = (heightNotification / 2) + bounds.height() / 2;
        canvas.drawText(percent + "%", x, y, textPaint);


        // 40% gives 144°, 0% draws no used arc and 100% draws a full circle.
        float sweepAngle = percent / 100f * 360f;
        float strokeWidth = AccessibilityUtils.convertDpToPixel(3, context);
        // This equals 360 - sweepAngle/2, so the used arc is always centred on 0°, the right side of
        // the ring. For example, 40% gives 216 + 72 = 288, sweeping 288° to 432°. The int cast
        // truncates the start angle.
        float startAngle = (int) ((100-percent)*3.6+  sweepAngle /2);

        Paint usedPaint = new Paint();
        usedPaint.setColor(context.getResources().getColor(R.color.finish_color_progress_noti));
        usedPaint.setStyle(Paint.Style.STROKE);
        usedPaint.setAntiAlias(true);
        usedPaint.setStrokeWidth(strokeWidth);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.unfinish_color_progress_noti));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);

        RectF ringBounds = new RectF();
        // The stroke is centred on the oval's edge, so insetting by a full stroke width keeps the
        // whole ring inside the bitmap with half a stroke of margin.
        ringBounds.set(strokeWidth, strokeWidth, widthNotification - strokeWidth, heightNotification - strokeWidth);

        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, usedPaint); // used part
        // The remaining arc starts 8° after the used arc ends and sweeps 344 - sweepAngle, so it
        // stops 8° before startAngle. With 40%: start 288 + 144 + 8 = 440 (80°), sweep 200, end
        // 640 (280°), which is 8° short of 288.
        float backgroundStartAngle = startAngle + sweepAngle + 8;
        float backgroundSweepAngle = 360 - 16 - sweepAngle;
        canvas.drawArc(ringBounds, backgroundStartAngle, backgroundSweepAngle, false, backgroundPaint); // remaining part, with gaps on both ends

        return bitmap;
    }

    /**
     * Draws label left-aligned on a 200x45 dp bitmap and centres it vertically as the ring text
     * is. Nothing measures or wraps the width, so text wider than 200 dp is cut off at the right
     * edge.
     */
    public Bitmap buildTextNotiBooster(String label) {
        int heightNotification = (int) AccessibilityUtils.convertDpToPixel(45, context);
        int widthNotification = (int) AccessibilityUtils.convertDpToPixel(200, context);
        int textNotificationSize = (int) AccessibilityUtils.convertSpToPixel(13, context);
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
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        int x = 0;
        int y = (heightNotification / 2) + bounds.height() / 2;
        canvas.drawText(label, x, y, textPaint);
        return bitmap;
    }

    /**
     * Draws label in white, centred both ways in a 60x34 dp bitmap with the same bounds-based
     * centring as the ring text.
     */
    public Bitmap buildTextNotiBoosterButton(String label) {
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
