/*
 * Entry points for the ad wall and its trigger image. open chains two background requests, first
 * the trigger JSON and then the image at its image_url, and hands the decoded bitmap plus the
 * trigger map to the caller. sendConversion reads that map back from a view's tag, so the caller
 * is expected to store it there, and reports the tap together with the advertising ID. start opens
 * WallActivity.
 */
package jp.co.cyberagent.airtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.airtrack.connect.async.GetWallTriggerAsync;
import jp.co.cyberagent.airtrack.connect.async.GetWallTriggerImageAsync;
import jp.co.cyberagent.airtrack.connect.async.SendTriggerImageConversionAsync;
import jp.co.cyberagent.airtrack.connect.entity.TriggerImageEntity;
import jp.co.cyberagent.airtrack.logic.wall.WallActivity;
import jp.co.cyberagent.airtrack.utility.ApplicationUtility;
import jp.co.cyberagent.airtrack.utility.adid.AdIdEntity;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID;

/**
 * ウォールとそのトリガー画像
 */
public class AirTrackWall {

    public interface AirTrackWallCallback {
        void onSuccess(Bitmap bitmap, HashMap map);
    }

    /**
     * トリガーを取得し、その画像と内容(creative_id, image_url)をコールバックに渡す
     */
    public static void open(final Context context, final AirTrackWallCallback callback) {
        new GetWallTriggerAsync(context, new GetWallTriggerAsync.TriggerCallback() {
            @Override
            public void onSuccess(String response) {
                final HashMapEX trigger = new HashMapEX(response);
                // No image_url means nothing to show, so the callback is never called; a body that
                // is not JSON parses to an empty map and ends here the same way.
                if (trigger.getString("image_url") == null) {
                    return;
                }
                new GetWallTriggerImageAsync(trigger.getString("image_url"), new GetWallTriggerImageAsync.ImageCallback() {
                    @Override
                    public void onSuccess(byte[] responseImage) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(responseImage, 0, responseImage.length);
                        // Bytes that do not decode as an image give null, and the callback is
                        // skipped rather than given null.
                        if (bitmap != null) {
                            callback.onSuccess(bitmap, trigger);
                        }
                    }
                }).execute();
            }
        }).execute();
    }

    /**
     * タップされたトリガー(タグにトリガーの内容)のコンバージョンを送る
     */
    public static void sendConversion(final Context context, View view) {
        // The tag must be the map passed to onSuccess; a null tag still sends a conversion, with a
        // null creative ID.
        final HashMap trigger = (HashMap) view.getTag();
        new AndroidAdvertisingID(context, new AndroidAdvertisingID.AdIdCallback() {
            @Override
            public void onSuccess(AdIdEntity adIdEntity) {
                TriggerImageEntity entity = new TriggerImageEntity(context);
                entity.setCreativeId(trigger == null ? null : (String) trigger.get("creative_id"));
                entity.setDeviceId(adIdEntity.getAdId());
                entity.setOptOut(ApplicationUtility.convertOptout(adIdEntity.isOptOut()));
                new SendTriggerImageConversionAsync(entity.createParam()).execute();
            }
        }).execute(new Uri[0]);
    }

    /**
     * ウォール画面を開く
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WallActivity.class);
        // Starting an activity from a context that is not an activity, such as the application
        // context, needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
