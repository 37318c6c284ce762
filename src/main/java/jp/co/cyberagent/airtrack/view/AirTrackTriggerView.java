/*
 * An ImageView that fills itself from AirTrackWall. On creation it calls AirTrackWall.open. The
 * callback then sets the returned bitmap as the image, the map as the view's tag, and a click
 * handler that reports a conversion and then starts the wall.
 */
package jp.co.cyberagent.airtrack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

import jp.co.cyberagent.airtrack.AirTrackWall;

/**
 * エアトラックトリガー部分
 */
public class AirTrackTriggerView extends ImageView {

    public AirTrackTriggerView(Context context) {
        super(context);
        setWallTrigger(context);
    }

    public AirTrackTriggerView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only this constructor checks attributeSet; when it is null, the view stays empty and
        // never calls open.
        if (attributeSet != null) {
            setWallTrigger(context);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void setWallTrigger(final Context context) {
        AirTrackWall.open(context, new AirTrackWall.AirTrackWallCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, HashMap map) {
                // The image, tag and listener are set together in this callback, so the view stays
                // unclickable until open succeeds.
                AirTrackTriggerView.this.setImageBitmap(bitmap);
                AirTrackTriggerView.this.setTag(map);
                AirTrackTriggerView.this.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // sendConversion receives the clicked view, carrying the tag set above,
                        // before start is called.
                        AirTrackWall.sendConversion(context, v);
                        AirTrackWall.start(context);
                    }
                });
            }
        });
    }
}
