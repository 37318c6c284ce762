/*
 * Draws two dark side bars and the app icon for a landscape screen built around a square as tall
 * as the display. Bitmaps are decoded in the constructor and freed with recycleBitmaps.
 */
package in.my365.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.BitmapRecycler;

public final class SidePanelView extends View {
	  private Bitmap icon;
	  private Bitmap overlay; 
	  
	  public SidePanelView(Context context) {
	    super(context);
	    setFocusable(true);
	    Resources res = context.getApplicationContext().getResources();
	    BitmapFactory.Options options = new BitmapFactory.Options();
        // Purgeable decoding lets the system reclaim the bitmaps' pixel memory while they are not
        // in use.
        options.inPurgeable=true;	    
	    icon = BitmapFactory.decodeResource(res, R.drawable.m365_icon, options);
	    overlay = BitmapFactory.decodeResource(res, R.drawable.overlay, options);
	  }
	  
	  public void recycleBitmaps()
	  {
		  BitmapRecycler.recycle(this.icon);
		  BitmapRecycler.recycle(this.overlay);
		  // onDraw draws icon, so this method belongs after the view has stopped drawing.
		  this.icon = null;
		  this.overlay = null;
	  }	
	  
	  @Override protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    canvas.drawColor(Color.TRANSPARENT);
	    Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    // Opaque dark grey fill shared by both bars.
	    paint.setARGB(255, 30, 30, 30);
	    DisplayMetrics dm = My365Application.getDisplayMetrics(getContext());
	    int displayWidth = dm.widthPixels, displayHeight = dm.heightPixels;
	    // Width left beside a displayHeight square. For 800x480: sideWidth 320, barWidth 80, bars
	    // 0-80 and 560-640, icon at x 640.
	    int sideWidth = displayWidth - displayHeight;
	    int barWidth = sideWidth / 4; 
	    canvas.drawRect(0f, 0f, barWidth, displayHeight, paint);
	    canvas.drawRect(displayHeight+barWidth, 0, displayHeight + barWidth*2, displayHeight, paint);
	    canvas.drawBitmap(icon, sideWidth/2 + displayHeight, 0, null);
	  }
	}
