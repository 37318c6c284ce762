/*
 * Shows an image URL in an ImageView. A bitmap from ImageCache is used at once, and otherwise a
 * background task downloads it. The static map keeps one live task per view, and creating a task
 * cancels the view's earlier one. The view is tagged with its URL, and a finished download is
 * shown only if the tag still matches, so a reused view never gets a stale image. Each download is
 * decoded in memory, stored in ImageCache, and the progress bar follows the percentage read. load
 * and loadSized touch views, so they belong on the UI thread.
 */
package in.my365.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public final class ImageLoadTask extends BackgroundTask {

	/**
	 * Maps each ImageView to its latest task. A task removes its own entry in onPostExecute or
	 * onCancelled, both on the UI thread, so the map holds views until then.
	 */
	private static HashMap tasksByView = new HashMap();
	
	// true while the download is running
	private volatile boolean downloading = false;
	
	private Context context = null;

	private ImageView imageView = null;
	
	private ProgressBar progressBar = null;
	
	private String url = null;
	
	private int reqWidth = 0;
	
	private int reqHeight = 0;

	/**
	 * The constructor registers the task, so it must run on the same thread as the UI callbacks
	 * that remove map entries.
	 */
	private ImageLoadTask(ImageView imageView, ProgressBar progressBar, Context context, String imageUrl){
		this.context    = context;
		this.imageView  = imageView;
		this.progressBar = progressBar;
		this.url        = imageUrl;
		// The tag is compared in onPostExecute to drop results for a view that has since been
		// given another URL.
		this.imageView.setTag(imageUrl);
		if(progressBar != null){
			this.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		// The earlier task is cancelled before this one replaces it in the map.
		ImageLoadTask.cancelPrevious(imageView);
		ImageLoadTask.tasksByView.put(imageView, this);
	}
	
	private ImageLoadTask(ImageView imageView, ProgressBar progressBar, String imageUrl, int reqWidth, int reqHeight){
		this.imageView  = imageView;
		this.progressBar = progressBar;
		this.url        = imageUrl;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.imageView.setTag(imageUrl);
		if(progressBar != null){
			this.progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		ImageLoadTask.cancelPrevious(imageView);
		ImageLoadTask.tasksByView.put(imageView, this);
	}
	public final static void load(Context context, String imageUrl, ImageView target, ProgressBar progressBar){
		// The view is handed to BitmapRecycler.recycle before anything else, so every call starts
		// from the view's current image being released there.
		BitmapRecycler.recycle(target);
		Bitmap image = ImageCache.getBitmap(imageUrl);
		if(image != null){
		    if(progressBar != null){
			    progressBar.setVisibility(ProgressBar.GONE);
		    }
		    try{
		    	// A cached bitmap that has already been recycled is skipped, leaving the view as
		    	// it is.
		    	if(!image.isRecycled()){
		    		target.setTag(imageUrl);
		    		target.setImageBitmap(image);
		    	}
		    }catch(RuntimeException e){
		    	e.printStackTrace();
		    }
        }else{
        	try{
        		// If the executor rejects the task, it is only logged, after the constructor has
        		// already registered it.
        		new ImageLoadTask(target, progressBar, context, imageUrl).execute(new String[0]);
        	}catch(RejectedExecutionException e){
        		e.printStackTrace();
        	}
        }
	}
	public final static void clear(ImageView target){
		BitmapRecycler.recycle(target);
	}
	public final static void loadSized(String imageUrl, ImageView target, ProgressBar progressBar, int reqWidth, int reqHeight){
		BitmapRecycler.recycle(target);
		Bitmap image = ImageCache.getBitmap(imageUrl);
		if(image != null){
		    if(progressBar != null){
			    progressBar.setVisibility(ProgressBar.GONE);
		    }
		    try{
		    	if(!image.isRecycled()){
		    		target.setTag(imageUrl);
		    		target.setImageBitmap(image);
		    	}
		    }catch(RuntimeException e){
		    	e.printStackTrace();
		    }
        }else{
        	try{
        		new ImageLoadTask(target, progressBar, imageUrl, reqWidth, reqHeight).execute(new String[0]);
        	}catch(RejectedExecutionException e){
        		e.printStackTrace();
        	}
        }
		
	}
	/**
	 * Cancels the task registered for this view, if there is one. Its map entry is then removed by
	 * its own callbacks.
	 */
	private static void cancelPrevious(ImageView target){
		if(ImageLoadTask.tasksByView.get(target) != null){
			ImageLoadTask previousTask = (ImageLoadTask)ImageLoadTask.tasksByView.get(target);
	        previousTask.cancel();
		}
	}
	private Bitmap downloadBitmap(){
		URL imageUrl = null;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		
	    final int MAX_BUF = 4096;

		try{
			// A missing URL or an already cancelled task skips the request and returns null.
			if(this.url!=null && !this.isCancelled()){
				imageUrl = new URL(this.url);
				connection = (HttpURLConnection)imageUrl.openConnection();
				connection.setAllowUserInteraction(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("GET");
				connection.connect();
			    // Any status other than 200 returns null without reading the body.
			    if( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
		            int contentLength = connection.getContentLength();
		            InputStream input = connection.getInputStream();
				    DataInputStream dataIn = new DataInputStream(input);
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            byte[] buffer = new byte[MAX_BUF];
		            int len = 0;
		            int downloadedSize = 0;
		            do{
		                len = dataIn.read(buffer);
		                if(len == -1){
		                    try {
		                    	// Decoding runs only after end of stream, over all the bytes
		                    	// gathered so far.
		                    	bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size() );
		                    } catch (Exception e) {
		                    	e.printStackTrace();
		                    	bitmap = null;
		                    }
		                    baos.close();
		                    dataIn.close();
		                    input.close();
		                    // If the task was cancelled during the read, the bitmap is released
		                    // and not cached.
		                    if(this.isCancelled() && !bitmap.isRecycled()){
		                    	bitmap.recycle();
		                    	return null;
		                    }
		                    ImageCache.putBitmap(this.url, bitmap);
		                    return bitmap;
		                }
		                baos.write(buffer,0,len);
		                downloadedSize += len;
		                
		                // Percent read. For example, 2048 of 8192 bytes gives 25.
		                this.publishProgress(new Integer[]{downloadedSize * 100 / contentLength});
		            }while(this.downloading && !this.isCancelled());
	                baos.close();
	                dataIn.close();
	                input.close();
	                return null;
			    }
	        }
		}catch(Exception e){
			e.printStackTrace();
			// On any exception the task cancels itself, so onCancelled clears the flag and the map
			// entry on the UI thread. It then returns null.
			this.cancel();
			bitmap = null;
		}
		return bitmap;
	}
	
    @Override
    protected final void onPreExecute() {

    	if(progressBar != null){
    		progressBar.setProgress(0);
    		progressBar.setIndeterminate(false);
    	}
    	// The read loop continues only while this flag is true.
    	this.downloading = true;
    }
    
    @Override
    protected final void onPostExecute(Object ret) {
        Bitmap bitmap = (Bitmap)ret;
        this.downloading = false;
        // A newer task for the same view keeps its entry.
        if (ImageLoadTask.tasksByView.get(this.imageView) == this) {
            ImageLoadTask.tasksByView.remove(this.imageView);
        }
        if(bitmap != null){
	    	// A cancelled result clears the view and recycles the bitmap.
	    	if(this.isCancelled()){
	    		if(this.imageView != null){
		    		this.imageView.setImageDrawable(null);
		    		this.imageView.setBackgroundDrawable(null);
	    		}
	    		bitmap.recycle();
	    	}else{
		    	// The bitmap is set and the bar hidden only if the view still carries this URL.
		    	if(this.url != null && this.url.equals(this.imageView.getTag())){
		    		
			        try{
			        	if(bitmap != null && !bitmap.isRecycled()){
				    		this.imageView.setImageBitmap(bitmap);
			    		}
			    	}catch(RuntimeException e){
			    		e.printStackTrace();
			    	}
		            if(this.progressBar != null){
					    this.progressBar.setVisibility(ProgressBar.GONE);
		            }
			    }
	    	}
		}
    }
	
    @Override
	protected final void onProgressUpdate(Object... ar) {
        // The first value is the percentage from downloadBitmap.
        Integer[] progress = (Integer[])ar;
        if(this.progressBar != null)
        	this.progressBar.setProgress(progress[0]);
	}
	
    @Override
    protected final void onCancelled(){
    	// Clearing the flag ends the read loop in downloadBitmap after its current chunk.
    	this.downloading = false;
        // A newer task for the same view keeps its entry.
        if (ImageLoadTask.tasksByView.get(this.imageView) == this) {
            ImageLoadTask.tasksByView.remove(this.imageView);
        }
    	super.onCancelled();
    }
	@Override
	protected final Object doInBackground() {
		// Runs in the background. A null result leaves the view unchanged in onPostExecute.
		return downloadBitmap();
	}

	
}
