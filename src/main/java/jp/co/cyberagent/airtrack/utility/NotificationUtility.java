/*
 * Posts a local notification built from a map of values and picks the builder at runtime.
 * sendNotification first tests whether the support-library NotificationCompat class can be loaded.
 * If it can, the notification is built from the map's url, icons, ticker, title and text. If that
 * build throws, or if the class is missing, the framework Notification path is used instead. The
 * two paths post under different notification IDs, 1 and 0.
 */
package jp.co.cyberagent.airtrack.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import jp.co.cyberagent.adtech.HashMapEX;

public class NotificationUtility {
    /**
     * 通知を飛ばす
     *
     * @param context
     * @param data
     */
    public static void sendNotification(Context context, HashMapEX data) {
        if (isNotificationCompat()) {
            sendNotificationSupportLibrary(context, data);
        } else {
            sendNotificationDuplicate(context, data);
        }
    }

    /**
     * サポートライブラリの有無
     *
     * @return true support
     * @return false not support.
     */
    public static boolean isNotificationCompat() {
        boolean available = false;
        try {
            // Loading the class by name only probes whether it exists; a ClassNotFoundException
            // leaves the result false instead of propagating.
            Class.forName("android.support.v4.app.NotificationCompat");
            available = true;
        } catch (ClassNotFoundException e) {
            // 例外はキャッチするのみ。特に処理はなし。
        }
        return available;
    }

    /**
     * Android標準の通知機能を使用している場合
     *
     * @param context
     * @param data
     */
    public static void sendNotificationDuplicate(Context context, HashMapEX data) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mNotification;
        Context mContext;

        // Builds the notification through the legacy public fields and setLatestEventInfo instead
        // of a builder, so this path runs without the support library.
        mNotification = new Notification();
        mContext = context;

        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1234567890")), 0);

        mNotification.icon = android.R.drawable.alert_dark_frame;
        mNotification.tickerText = "NotificationSample　さぽーつじゃない";
        mNotification.number = 0;
        mNotification.setLatestEventInfo(mContext, "NotificationSample", "It calls it.", mContentIntent);

        // 通知を発行
        mNotificationManager.notify(0, mNotification);
    }

    /**
     * サポートライブラリを使用している場合
     *
     * @param context
     * @param data
     */
    public static void sendNotificationSupportLibrary(Context context, HashMapEX data) {
        // The data map must hold "url", "largeIconResource", "smallIcon", "ticker", "contentTitle"
        // and "contentText", and "url" must be a String.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse((String) data.get("url"))), PendingIntent.FLAG_UPDATE_CURRENT);
        // The map's largeIconResource must be a valid drawable ID. This decode and the intent
        // above sit outside the try, so a missing or mistyped entry throws to the caller instead
        // of reaching the fallback.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), data.getInteger("largeIconResource"));
        try {
            NotificationCompat.Builder builer = new NotificationCompat.Builder(context);

            builer.setContentIntent(contentIntent);
            builer.setTicker((CharSequence) data.get("ticker"));
            builer.setSmallIcon(data.getInteger("smallIcon"));
            builer.setContentTitle((CharSequence) data.get("contentTitle"));
            builer.setContentText((CharSequence) data.get("contentText"));
            builer.setLargeIcon(bmp);
            builer.setWhen(System.currentTimeMillis());
            // Default sound, vibration and lights are combined with a bitwise OR; setAutoCancel
            // removes the notification when it is tapped.
            builer.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builer.setAutoCancel(true);

            Notification n = builer.getNotification();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because this path always uses ID 1, a newer notification from it replaces the
            // previous one instead of stacking.
            nm.notify(1, n);
        } catch (Exception e) {
            // サポートライブラリで失敗した場合は標準の通知機能で送る
            sendNotificationDuplicate(context, data);
        }
    }
}
