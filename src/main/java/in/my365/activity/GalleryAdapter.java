/*
 * Backs a grid of image files in which each cell shows a thumbnail a quarter of the display width.
 * Tapping a cell opens the crop screen on that image. Thumbnails are decoded again on every
 * getView call. The crop output goes to one fixed file and returns to GetImageActivity under
 * request code 50.
 */
package in.my365.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.camera.MyCropImage;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;

import java.io.File;
import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {
	final GetImageActivity activity;
	Context context = null;
	/**
	 * Raw list whose entries getView casts to File.
	 */
	ArrayList files = null;
	/**
	 * Every tap shares this one output path, so each crop overwrites the previous one.
	 */
	final File croppedFile = AppStorage.getFile("crop", "my365_cropped_img.png");
	
	private LayoutInflater inflater = null;
	
    public GalleryAdapter(GetImageActivity activity, Context context, ArrayList files) {
		super();
		this.activity = activity;
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public final int getCount() {
        // The cell count equals the number of files, so files must not be null.
        return files.size();
    }
    @Override
    public final Object getItem(int position) {
        // Returns the position rather than the file, so callers look up files by index.
        return position;
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        // A new ImageView and bitmap are made on each call and the passed view is not reused.
        // Every bitmap is also added to activity.images.
        ImageView imageView = new ImageView(activity.getApplicationContext());
        
        // set padding for the all four sides
        imageView.setPadding(4, 5, 4, 4);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try{
        	// On a display 480 pixels wide, thumbSize is 120.
        	int thumbSize = My365Application.getDisplayMetrics(activity.getApplicationContext()).widthPixels / 4;

        	Bitmap thumb = BitmapRecycler.decode((File)files.get(position), thumbSize);
        	activity.images.add(thumb);
        	imageView.setImageBitmap(thumb);         
        	imageView.setTag(thumb.toString());
        	imageView.setBackgroundResource(R.drawable.border_radius);
        	imageView.setOnClickListener(new View.OnClickListener(){
			     @Override
				public final void onClick(View v) {
					 Intent intent = new Intent(context, MyCropImage.class);
					 File file = (File)files.get(position);					 
					 String filePath = file.toString();
					 ContentResolver resolver= activity.getContentResolver();
					 Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					 String[] idColumns = new String[] { MediaStore.Images.Media._ID };
					 String selection = MediaStore.Images.Media.DATA + " = ?";
					 String [] selectionArgs = {filePath}; 
					 // The crop screen gets a content URI, so the file path is matched against the
					 // DATA column to find its MediaStore id. A file with no row there (deleted or
					 // not indexed) goes by its file URI.
					 Cursor cursor = resolver.query(imagesUri, null, selection, selectionArgs, null);
					 Uri imageUri = Uri.fromFile(file);
					 // If the path matches several rows, only the first row's id is used.
					 if (cursor.moveToFirst()) {
						 int idIndex = cursor.getColumnIndex(idColumns[0]);
						 int photoId = cursor.getInt(idIndex);
						 imageUri =  ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
					 }
					 cursor.close();
					 intent.setData(imageUri);
					 // Asks the crop screen for a square 600x600 PNG that is scaled, not circular,
					 // and written to croppedFile.
					 intent.putExtra("outputX", 600);
		             intent.putExtra("outputY", 600);
		             intent.putExtra("aspectX", 1);
		             intent.putExtra("aspectY", 1);
		             intent.putExtra("scale", true);
		             // pass output file path
		             intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
		             intent.putExtra("circleCrop", false);
		             intent.putExtra("setWallpaper", false);      			
		             intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
					 activity.startActivityForResult(intent, 50); 
			     }
        	});
        } catch(Exception e){
        	// On a decode failure the ImageView is still returned, empty but padded and scaled, so
        	// the grid keeps the cell.
        	e.printStackTrace();
        }
        return imageView;
    }
}
