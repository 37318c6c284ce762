/*
 * Gets a photo for a caller, crops it and returns it. onResume starts exactly one acquisition: a
 * reminder grid of today's photos for caller code 140, a camera capture into a file when the
 * camera preference is set and isToday holds, or otherwise a gallery pick. Request 110 results go
 * to MyCropImage under request 50. The request 50 result decodes the cropped PNG and hands it
 * back, through the static PostActivity.photo for callers 110 and 140 and as a "bitmap" extra for
 * the rest. The waiting flag, kept across instance-state saves, stops onResume from launching
 * again while a result is pending.
 */
package in.my365.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.android.camera.MyCropImage;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetImageActivity extends MyActivity {

    /**
     * The caller's code from the launching extras, not the code of results arriving in
     * onActivityResult. It picks the reminder path (140), the crop size and how the bitmap is
     * returned.
     */
    private int             requestCode = 0;
    /**
     * Set only on the camera path in onResume and cleared after saveCapturedPhoto stores it.
     */
    private File            photoFile   = null;
    private boolean         isToday     = false;
    /**
     * True from the moment an acquisition starts until a cancel or the crop result arrives, so
     * that onResume reruns do not start a second one.
     */
    private boolean         waiting     = false;
    private String          dateString  = null;
    List<Bitmap> images = new ArrayList<Bitmap>();

    public GetImageActivity() {
        super();
        layoutId = R.layout.gallery;
    }

    /**
     * Reads the full-size capture from photoFile and returns the MediaStore URI string of a
     * rotated, downscaled copy, or null when there is no file or the first decode fails. The image
     * is decoded twice: once for its bounds only, then for real with a sample size of width/600.
     * For example, a photo 2448 pixels wide gives 4 and decodes about 612 wide. Below 600 pixels
     * wide the size is 0, which BitmapFactory treats as 1.
     */
    private String saveCapturedPhoto() throws IOException {
        String cameraUrl = null;

        if (photoFile == null) return null;
        Uri uri = Uri.fromFile(photoFile);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The EXIF orientation is read from the file before decoding, since the decoded bitmap
        // does not carry it.
        int rotation = this.getExifRotation();
        ContentResolver contentResolver = getContentResolver();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(uri), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Integer division, so the step rounds down: 1199 pixels wide gives 1.
        int scale = options.outWidth / 600;

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        InputStream is = contentResolver.openInputStream(uri);
        Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        // The title is the current time in milliseconds; the description is "My365".
        cameraUrl = MediaStore.Images.Media.insertImage(getContentResolver(), rotatedBitmap, String.valueOf((new Date()).getTime()), "My365");
        originalBitmap.recycle();
        rotatedBitmap.recycle();
        // Cleared so that a later call returns null instead of reading the same file again.
        photoFile = null;

        return cameraUrl;
    }

    /**
     * Converts the file's EXIF orientation tag into degrees: 6 to 90, 3 to 180 and 8 to 270. A
     * missing tag, an unreadable file or any other value gives 0. photoFile must be non-null.
     */
    private int getExifRotation() {
        String path = photoFile.toString();

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientation == null) return 0;

        int rotation = 0;
        if (orientation.equalsIgnoreCase("6")) {
            rotation = 90;
        } else if (orientation.equalsIgnoreCase("3")) {
            rotation = 180;
        } else if (orientation.equalsIgnoreCase("8")) {
            rotation = 270;
        } else if (orientation.equalsIgnoreCase("1")) {
            rotation = 0;
        }

        return rotation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bitmapのメモリ解放
        View gridView = findViewById(R.id.search_grid);
        // Grid and list bitmaps are recycled on every result, before the result type is checked.
        BitmapRecycler.recycle(gridView);
        for (Bitmap image : images) image.recycle();

        // A cancel from any started activity ends this one with RESULT_CANCELED.
        if (resultCode == RESULT_CANCELED) {
            waiting=false;
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Resolved once here so that the crop request (110) and the crop result (50) use the same
        // file.
        File croppedFile = AppStorage.getFile("crop", "my365_cropped_img.png");

        switch (requestCode) {

        case 110:
              // A result that is neither OK nor cancelled ends this activity with code 111.
              if (resultCode != RESULT_OK) {
                  setResult(111);
                  finish();
                  return;
              }

              Uri uri = null;
              String cameraUrl = null;
              boolean defaultCameraChange = My365Application.prefStore.getBoolean("pref_camera_change", false);

              // Matches the condition under which onResume launched the camera with EXTRA_OUTPUT.
              // The photo is then in photoFile, not in the result intent.
              if (defaultCameraChange &&  isToday) {
                  try {
                      cameraUrl = saveCapturedPhoto();
                  } catch (IOException e) {
                      e.printStackTrace();
                      return;
                  }
              }
              else if (data != null && data.getData() != null) {
                  // A gallery pick returns a content URI directly.
                  uri = data.getData();
              }
              else {
                  // Any other case stores the result's "data" bitmap in MediaStore to get a URI
                  // for the cropper.
                  Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                  cameraUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf((new Date()).getTime()), "My365");
              }
              if (cameraUrl != null) {
                  uri = Uri.parse(cameraUrl);
              }

              if (croppedFile == null) {
                  setResult(RESULT_CANCELED);
                  finish();
                  return;
              }

              Uri output = Uri.fromFile(croppedFile);
              // Caller 120 gets a 100x100 crop with aspect extras of 1. Every other caller gets
              // 600x600 with aspect extras of 0.
              int size = (this.requestCode == 120) ? 100 : 600;

              Intent intent = new Intent(getApplicationContext(), MyCropImage.class);
              intent.setData(uri);
              intent.putExtra("outputX", size);
              intent.putExtra("outputY", size);
              intent.putExtra("aspectX", size == 600 ? 0 : 1);
              intent.putExtra("aspectY", size == 600 ? 0 : 1);
              intent.putExtra("scale", true);
              intent.putExtra("output", output);
              intent.putExtra("circleCrop", false);
              intent.putExtra("setWallpaper", false);
              intent.putExtra("outputFormat",  "PNG");
              // The crop result comes back as request 50, handled below.
              startActivityForResult(intent, 50);
              break;

        case 50:
            {
                waiting=false;
                if (resultCode != RESULT_OK) {
                    setResult(111);
                    finish();
                    return;
                }
                Bitmap bitmap = null;
                // bitmap stays null if the cropped file is missing.
                if (croppedFile != null && croppedFile.exists()) bitmap = BitmapFactory.decodeFile(croppedFile.toString());

                Intent returnIntent = new Intent();
                if (this.requestCode == 110 || this.requestCode == 140) {
                    PostActivity.photo = bitmap;                    
                    // When not for today, the result intent names PostActivity, and the date
                    // extras plus gotGallery go back to the caller. The bitmap itself travels only
                    // through the static PostActivity.photo.
                    if (isToday == false) returnIntent = new Intent(getApplicationContext(), PostActivity.class);
                    if (dateString != null) returnIntent.putExtra("dateString", dateString);
                    returnIntent.putExtra("date", (Date)this.getBundle().get("date"));
                    returnIntent.putExtra("gotGallery", true);

                    if (isToday == false) {
                      setResult(RESULT_OK, returnIntent);
                      finish();
                      return;
                    }

                } else {
                    // Callers other than 110 and 140 get the cropped bitmap inside the result
                    // intent.
                    returnIntent.putExtra("bitmap", bitmap);
                }
                setResult(RESULT_OK, returnIntent);
                finish();

                return;
            }
        default:
        }
    }

    // -----------------------------------------------------------
    // onCreate
    // -----------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras, and its requestCode value decides the behaviour
        // of every later step.
        this.requestCode = getIntent().getExtras().getInt("requestCode");
        isToday = getIntent().getBooleanExtra("today", false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending flag after recreation, so the picker or camera is not started again
        // while its result is on the way.
        waiting = savedInstanceState.getBoolean("waiting");
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs again after each started activity returns; only the first run, or one
        // after waiting is reset, starts an acquisition.
        if (waiting) return;
        waiting = true;

        if (this.requestCode == 140) {

            if (My365Application.analytics != null) {
                String nameParts[] = this.getClass().getName().split("\\.");
                // Tracks the page as "/" plus the simple class name plus "/reminder", for example
                // "/GetImageActivity/reminder".
                My365Application.analytics.trackPage("/" + nameParts[nameParts.length - 1] + "/reminder");
            }

            this.setTitleAndLogo(getString(R.string.option_reminder));

            View overlay = findViewById(R.id.close_overlay);
            overlay.setVisibility(View.VISIBLE);

            View header = findViewById(R.id.grid_header_layout);
            header.setVisibility(View.VISIBLE);

            ArrayList<File> gridItems = new ArrayList<File>();
            ArrayList<String> photoList = new ArrayList<String>();
            try {
                File listFile = AppStorage.getFile("search", "today_photoPath.dat");
                FileInputStream fis = new FileInputStream(listFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                // A read failure returns early with waiting still true and an empty grid.
                photoList = (ArrayList<String>)ois.readObject();
                fis.close();
                ois.close();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            for (int i = 0; i < photoList.size(); i++) {
                // The list's first entry is a date string and the rest are file paths. For
                // example, [d, p1, p2] gives dateString d and a grid of p1 and p2.
                if (i == 0) { //日付の読み込み
                    this.dateString = photoList.get(i);
                }
                else gridItems.add(new File(photoList.get(i)));
            }

            GridView gridView = (GridView) findViewById(R.id.search_grid);
            gridView.setAdapter(new GalleryAdapter(this,this.getApplicationContext(),gridItems));

            return;
        }

        if (My365Application.prefStore.getBoolean("pref_camera_change", false) && isToday) {

            // The capture file is named by the current time in milliseconds plus ".jpg", which
            // keeps successive captures apart.
            String name = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString();
            photoFile = AppStorage.getFile("photo", name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the full photo is written to photoFile. The 110 result then reads
            // it through saveCapturedPhoto under the same preference and isToday condition.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            this.startActivityForResult(intent, 110);

        }

        else {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // Without the camera preference, or when not for today, the image comes from a gallery
            // pick under the same request code, 110.
            startActivityForResult(intent, 110); 
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so that onRestoreInstanceState can bring the pending state back.
        savedInstanceState.putBoolean("waiting", waiting);
    }

}
