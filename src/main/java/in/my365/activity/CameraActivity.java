/*
 * Captures a square photo from a full-screen landscape camera preview, or picks one from the
 * gallery, and returns it to the caller. A shutter tap asks the preview for auto focus and sets
 * captureState to 1. onPictureTaken then decodes the JPEG subsampled, crops it to 600×600 and
 * rotates it to portrait plus the accelerometer's extra quarter turns. It hands the result back
 * through PostActivity.photo for request code 90, or as a 100×100 thumbnail extra. captureState
 * gates all button clicks: 0 is ready, 1 awaits focus, 3 awaits a started activity, and it returns
 * to 0 when a picture or result arrives.
 */
package in.my365.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import in.my365.My365Application;
import in.my365.R;
import in.my365.network.ApiClient;
import in.my365.c.MainScreen;
import in.my365.util.BitmapRecycler;
import in.my365.util.SecurePrefs;

import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity
        implements Camera.PictureCallback, SensorEventListener, View.OnClickListener,
        View.OnTouchListener, MainScreen
{
    /**
     * Static, so every instance shares it. onCreate sets it, and setControlsVisibility reads it to
     * keep the switch button hidden on single-camera devices.
     */
    private static boolean singleCamera = true;
    protected ActivityDelegate delegate = new ActivityDelegate(this);
    /**
     * The number of cameras in this device.
     */
    private int cameraCount = 0;
    
    /**
     * Indicates if we are waiting for the auto focus engine, so we take a
     * picture just when the focus is adjusted.
     */
    private int captureState = 0; // 0 - ready, 1 - waiting for focus, 3 -
                                  // waiting for a started activity
    
    /**
     * An index from 0 to 3 indicating how the camera was rotated when the
     * picture was taken.
     */
    private int orientation = 0;
    
    /**
     * The component that holds the camera preview.
     */
    private CameraPreview cameraPreview = null;
    
    /**
     * A full-screen view that layoutViews adds above the preview; onDestroy frees its bitmaps.
     */
    private SidePanelView sidePanel = null;
    
    /**
     * The list of buttons that is overlayed on top of the camera preview.
     */
    private RelativeLayout overlay = null;
    
    /**
     * The button to open the image gallery.
     */
    private ImageButton galleryButton;
    
    /**
     * The button to switch between front and rear cameras.
     */
    private ImageButton switchButton;
    
    /**
     * The button the user presses to capture a picture.
     */
    private ImageButton shutterButton;
    
    /**
     * Reference to the sensor manager, so we can release our listener.
     */
    private SensorManager sensorManager;
    
    /**
     * Read from the launch extras in onCreate. 90 selects the post flow, where the photo goes to
     * PostActivity.photo and the date is returned; any other value returns a thumbnail.
     */
    private int requestCode = 0;
    
    /**
     * Turns the bitmap a quarter turn into a new height-by-width bitmap: clockwise for the rear
     * camera and counter-clockwise for the front one. In the rear case, rotate(90) maps a source
     * pixel (x, y), drawn at (x, y - height), to (height - y, x), which fills the new bitmap
     * exactly. The input is recycled, so callers must use only the returned bitmap.
     */
    private Bitmap rotateBitmap(Bitmap input)
    {
        int width = input.getWidth();
        int height = input.getHeight();
        Bitmap result = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(result);
        if (cameraPreview.isUseFrontCamera())
        {
            canvas.rotate(270f, 0f, 0f);
            canvas.drawBitmap(input, width * -1, 0, null);
        }
        else
        {
            canvas.rotate(90f, 0f, 0f);
            canvas.drawBitmap(input, 0, height * -1, null);
        }
        
        BitmapRecycler.recycle(input);
        return result;
    }
    
    /**
     * Scales the bitmap so its height becomes h, then copies a w-by-h window starting dx pixels
     * from the left. The offset is a quarter of the screen's width minus height, scaled by h over
     * the screen height; for the front camera it is measured from the right edge. Example: a
     * 512×384 frame asked for 600×600 scales by 1.5625 to 800×600. On an 800×480 screen the offset
     * is 600/480 × 80 = 100, so the rear window runs from x 100 to 700, and the front dx is 800 -
     * 600 - 100 = 100.
     */
    private Bitmap scaleAndCrop(Bitmap bitmap, int w, int h)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        float scale = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        
        DisplayMetrics dim = My365Application.getDisplayMetrics(this);
        int width2 = dim.widthPixels;
        int height2 = dim.heightPixels;
        
        float offset = (float) h / height2 * ((width2 - height2) / 4f);
        float dx = cameraPreview.isUseFrontCamera() ? (temp.getWidth() - temp.getHeight() - offset) : offset;
        // The 100×100 thumbnail is always taken from the left edge.
        dx = w == 100 && h == 100 ? 0f : dx;
        
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(temp, dx * -1, 0, null);
        
        BitmapRecycler.recycle(temp);
        return result;
    }
    
    /**
     * The switch button is skipped on single-camera devices, so it stays hidden after onResume.
     */
    private void setControlsVisibility(int visibility)
    {
        cameraPreview.setVisibility(visibility);
        sidePanel.setVisibility(visibility);
        galleryButton.setVisibility(visibility);
        shutterButton.setVisibility(visibility);
        if (!singleCamera)
        {
            switchButton.setVisibility(visibility);
        }
    }
    
    /**
     * setContentView replaces everything, so the side panel and overlay are added again above the
     * preview each time. The camera switch calls this after releasing the camera.
     */
    private void layoutViews()
    {
        setContentView(cameraPreview);
        addContentView(sidePanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Maps this activity's request code to the gallery's: 90 gives 110, anything else gives 120.
     * The launching intent must carry a "date" extra, which is passed on together with today =
     * true. Launching through the overridden startActivityForResult sets captureState to 3.
     */
    private void openGallery()
    {
        int pickCode;
        if (requestCode == 90)
        {
            pickCode = 110;
        }
        else
        {
            pickCode = 120;
        }
        
        Intent intent = new Intent(getApplicationContext(), GetImageActivity.class);
        intent.putExtra("requestCode", pickCode);
        intent.putExtra("today", true);
        intent.putExtra("date",
                (Date) getIntent().getExtras().get("date"));
        startActivityForResult(intent, pickCode);
    }
    
    /**
     * Only the JPEG callback is given, so the result arrives in onPictureTaken. Without a camera
     * the state drops back to 0, so the shutter responds again.
     */
    public final void takePicture()
    {
        if (cameraPreview.getCamera() == null)
        {
            captureState = 0;
        }
        else
        {
            cameraPreview.getCamera().takePicture(null, null, this);
        }
    }
    
    public final void setCaptureState(int cs)
    {
        captureState = cs;
    }
    
    @Override
    public final void showMessage(String message)
    {
        delegate.showMessage(message);
    }
    
    public final int getCaptureState()
    {
        return captureState;
    }
    
    @Override
    public final void showLoading()
    {
        delegate.startLoading();
    }
    
    @Override
    public final void hideLoading()
    {
        delegate.stopLoading();
    }
    
    @Override
    public final SecurePrefs getPreferences()
    {
        return My365Application.prefStore;
    }
    
    @Override
    public final ApiClient getApiClient()
    {
        return delegate.api;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Ignored
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reset first, so the buttons respond again whatever the result.
        captureState = 0;
        
        if (resultCode == Activity.RESULT_OK)
        {
            Intent intent = new Intent();
            
            // this.requestCode is the code this activity was started with, not the gallery's code
            // passed in. The post flow returns only the date, the other flow forwards the
            // gallery's bitmap, and both copy the gotGallery flag.
            if (this.requestCode == 90)
            {
                intent.putExtra("date", (Date) getIntent().getExtras().get("date"));
            }
            else
            {
                intent.putExtra("bitmap", (Bitmap) data.getExtras().get("bitmap"));
            }
            intent.putExtra("gotGallery", data.getExtras().getBoolean("gotGallery"));
            
            setResult(RESULT_OK, intent);
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if (resultCode == RESULT_CANCELED)
        {
            // Backing out of the gallery closes the camera too; any other result code leaves it
            // open.
            finish();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Clicks are ignored while focus is pending (1) or another activity is open (3).
        if (captureState == 0)
        {
            if (v == shutterButton)
            {
                if (cameraPreview.getCamera() != null && captureState == 0)
                {
                    // No picture is taken here. The state moves to 1, and further clicks are
                    // ignored until captureState is set back to 0.
                    cameraPreview.requestAutoFocus();
                    captureState = 1;
                }
            }
            else if (v == switchButton)
            {
                // Choosing a camera needs API 9. Before it, cameraCount stays 0 and the button is
                // hidden anyway.
                if (Build.VERSION.SDK_INT >= 9)
                {
                    if (cameraCount != 1)
                    {
                        cameraPreview.setUseFrontCamera(cameraPreview.isUseFrontCamera() ? false : true);
                        int resourceId = cameraPreview.isUseFrontCamera() ? R.drawable.camera_switch_front
                                : R.drawable.camera_switch_rear;
                        switchButton.setImageResource(resourceId);
                        // The running camera is stopped and released before layoutViews rebuilds
                        // the content with the flipped flag.
                        if (cameraPreview.getCamera() != null)
                        {
                            cameraPreview.getCamera().stopPreview();
                            cameraPreview.releaseCamera();
                        }
                        layoutViews();
                    }
                }
            }
            else if (v == galleryButton)
            {
                openGallery();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before the first setContentView, which layoutViews
        // makes below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Make it a full screen window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The launching intent must have extras. A missing "requestCode" reads as 0, which takes
        // the thumbnail flow.
        requestCode = getIntent().getExtras().getInt("requestCode");
        // With this preference on, the gallery opens at once, and the camera screen is still built
        // behind it.
        if(My365Application.prefStore.getBoolean("pref_camera_change", false))
        {
            openGallery();
        }
        if (Build.VERSION.SDK_INT >= 9)
        {
            cameraCount = Camera.getNumberOfCameras();
        }
        
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        
        cameraPreview = new CameraPreview(this);
        sidePanel = new SidePanelView(getApplicationContext());
        overlay = new RelativeLayout(getApplicationContext());
        layoutViews();
        
        DisplayMetrics dim = My365Application.getDisplayMetrics(getApplicationContext());
        int width = dim.widthPixels;
        int height = dim.heightPixels;
        // The right margin for the buttons is a tenth of width minus height; for example (800 -
        // 480) / 10 = 32 pixels.
        int margin = (width - height) / 10;
        
        RelativeLayout.LayoutParams galleryLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        galleryLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        galleryLayout.rightMargin = margin;
        galleryButton = new ImageButton(getApplicationContext());
        galleryButton.setImageResource(R.drawable.camera_gallery);
        galleryButton.setId(2);
        galleryButton.setBackgroundColor(Color.TRANSPARENT);
        galleryButton.setOnTouchListener(this);
        galleryButton.setOnClickListener(this);
        overlay.addView(galleryButton, galleryLayout);
        
        RelativeLayout.LayoutParams switchLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        switchLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        switchLayout.rightMargin = margin;
        switchButton = new ImageButton(getApplicationContext());
        switchButton.setImageResource(R.drawable.camera_switch_rear);
        switchButton.setId(3);
        switchButton.setBackgroundColor(Color.TRANSPARENT);
        switchButton.setOnClickListener(this);
        overlay.addView(switchButton, switchLayout);
        
        RelativeLayout.LayoutParams shutterLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shutterLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Together with ALIGN_PARENT_RIGHT, this centres the shutter vertically at the right edge;
        // the gallery sits top right and the switch bottom right.
        shutterLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        shutterLayout.rightMargin = margin;
        shutterButton = new ImageButton(this);
        shutterButton.setImageResource(R.drawable.camera_shutter);
        shutterButton.setId(4);
        shutterButton.setBackgroundColor(Color.TRANSPARENT);
        shutterButton.setOnTouchListener(this);
        shutterButton.setOnClickListener(this);
        overlay.addView(shutterButton, shutterLayout);
        
        // True on devices before API 9 or with fewer than two cameras.
        singleCamera = Build.VERSION.SDK_INT >= 9 && cameraCount >= 2 ? false : true;
        if (singleCamera)
        {
            switchButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        BitmapRecycler.recycle(galleryButton);
        BitmapRecycler.recycle(switchButton);
        BitmapRecycler.recycle(shutterButton);
        
        galleryButton = null;
        switchButton = null;
        shutterButton = null;
        
        BitmapRecycler.recycle(overlay);
        overlay = null;
        
        // Hands the orientation back to portrait after onResume forced landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The side panel frees its own bitmaps before the view itself goes to BitmapRecycler.
        sidePanel.recycleBitmaps();
        BitmapRecycler.recycle(sidePanel);
        BitmapRecycler.recycle(cameraPreview);
        
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_CAMERA:
            // Camera key, simulates a touch of the capture button
            onClick(shutterButton);
            break;
        
        default:
            return super.onKeyDown(keyCode, event);
        }
        
        // Reached only for the camera key, which is consumed here.
        return true;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        delegate.dismissLoading();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing the front-camera flag means each resume starts on the rear camera.
        cameraPreview.setUseFrontCamera(false);
        
        // When the pause came from the screen turning off, the camera is stopped and released and
        // the activity is closed rather than kept.
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn())
        {
            if (cameraPreview.getCamera() != null)
            {
                cameraPreview.getCamera().stopPreview();
                cameraPreview.getCamera().setPreviewCallback(null);
                cameraPreview.releaseCamera();
                cameraPreview.clearCamera();
            }
            finish();
        }
        
        // Mirrors onResume: the controls are hidden and the accelerometer listener is removed.
        setControlsVisibility(View.GONE);
        sensorManager.unregisterListener(this);
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // Reset at once, so the shutter works again even if the decoding below throws.
        captureState = 0;
        try
        {
            cameraPreview.getCamera().stopPreview();
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // The first pass reads only the size. The sample size goes by the shorter side: 2400
            // or more gives 8, 1200 or more gives 4, anything else stays full size. For example, a
            // 3264×2448 photo becomes 408×306.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int size = Math.min(options.outWidth, options.outHeight);
            if (size >= 2400)
            {
                options.inSampleSize = 8;
            }
            else if (size >= 1200)
            {
                options.inSampleSize = 4;
            }
            
            options.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, options);
            Bitmap original = scaleAndCrop(decodedBitmap, 600, 600);
            BitmapRecycler.recycle(decodedBitmap);
            
            // The preview restarts once the frame is cropped, while the rotation is still to come.
            cameraPreview.getCamera().startPreview();
            // One quarter turn brings the landscape frame to portrait; orientation (0 to 3) then
            // adds the device's extra quarter turns, and each call recycles its input.
            Bitmap temp = rotateBitmap(original);
            BitmapRecycler.recycle(original);
            
            for (int i = 0; i < orientation; i++)
            {
                temp = rotateBitmap(temp);
            }
            
            // The post flow hands the 600×600 bitmap over through the static PostActivity.photo
            // and returns the date, with gotGallery false.
            if (requestCode == 90)
            {
                Intent intent = new Intent();
                PostActivity.photo = temp;
                intent.putExtra("date", (Date) getIntent().getExtras().get("date"));
                intent.putExtra("gotGallery", false);
                setResult(RESULT_OK, intent);
                finish();
            }
            else
            {
                // Other callers get a 100×100 thumbnail in the result intent.
                Bitmap thumbnail = scaleAndCrop(temp, 100, 100);
                BitmapRecycler.recycle(temp);
                
                Intent intent = new Intent();
                intent.putExtra("bitmap", thumbnail);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        catch (Exception ex)
        {
            // A failure is logged and the activity stays open with its preview running again,
            // so another photo can be taken.
            ex.printStackTrace();
            if (cameraPreview.getCamera() != null) cameraPreview.getCamera().startPreview();
        }
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        delegate.showLoadingIndicator();
        // Landscape is forced here and handed back to portrait in onDestroy. Only the first
        // accelerometer is used; with none, orientation keeps its last value.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0)
        {
            sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        setControlsVisibility(View.VISIBLE);
        // Resets the gallery icon in case it was left showing its pressed image.
        galleryButton.setImageResource(R.drawable.camera_gallery);
    }
    
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Maps gravity on x and y to a quarter-turn count. A dominant y that is not negative gives
        // 0, and y below -9 gives 2. A dominant x gives 3 when x is not negative and 1 when it is
        // negative. A dominant negative y above -9 falls through to 0. Example: x = 9.7, y = 1.2
        // gives 3, and a tie such as x = y = 5 gives 0.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            float x = event.values[0];
            float y = event.values[1];
            
            float ax = Math.abs(x);
            float ay = Math.abs(y);
            
            if (y >= 0f && ay >= ax)
            {
                orientation = 0;
            }
            else if (y < -9f && ay >= ax)
            {
                orientation = 2;
            }
            else if (x >= 0f && ax >= ay)
            {
                orientation = 3;
            }
            else if (x < 0f && ax >= ay)
            {
                orientation = 1;
            }
            else
            {
                orientation = 0;
            }
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        delegate.onStop();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only swaps the pressed and normal images; returning false lets the click listener still
        // run.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            
            if (v == shutterButton)
            {
                shutterButton.setImageResource(R.drawable.camera_shutter_pressed);
            }
            else if (v == galleryButton)
            {
                galleryButton.setImageResource(R.drawable.camera_gallery_pressed);
            }
            break;
        
        case MotionEvent.ACTION_UP:
            
            if (v == shutterButton)
            {
                shutterButton.setImageResource(R.drawable.camera_shutter);
            }
            else if (v == galleryButton)
            {
                galleryButton.setImageResource(R.drawable.camera_gallery);
            }
            break;
        }
        return false;
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Every launch from here, the gallery included, blocks clicks until onActivityResult sets
        // the state back to 0.
        captureState = 3;
        super.startActivityForResult(intent, requestCode);
    }
}
