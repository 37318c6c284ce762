/*
 * Shows tag images through a per-tag PNG file cache and refreshes the stored tag list from the
 * API. The image constructor clears and tags an ImageView, then either decodes a cached file at
 * once or downloads the image on a worker thread, writes it to the cache and posts it back through
 * a Handler. The list constructor fetches "community" tags, serializes the raw list to
 * tag_info.dat on a worker thread, then saves it as Tag objects through TagDao. loadTagInfo reads
 * that serialized list back.
 */
package in.my365.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import in.my365.c.MainScreen;
import in.my365.d.Tag;
import in.my365.d.TagDao;
import in.my365.network.ApiCallback;
import in.my365.network.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads tag images into ImageViews through a file cache, and fetches and caches the tag list.
 *
 */
public final class TagImageLoader {

	/**
	 * Tag id used in the cached file name.
	 */
	private String imageKey = null;

	/**
	 * Activity that provides the API client.
	 */
	private Activity activity = null;

	/**
	 * Shows the image of a tag, from the cache file if present, else downloaded and cached.
	 * @param id
	 * @param imageUrl
	 */
	public TagImageLoader(int id, String imageUrl, final ImageView image) {
		imageKey = String.valueOf(id);
		// Drops the old drawable's callback and the view tag, so a reused ImageView shows nothing
		// of its previous tag while the new image loads.
		image.setBackgroundDrawable(null);
		if (image.getDrawable() != null) {
			image.getDrawable().setCallback(null);
		}
		image.setImageDrawable(null);
		image.setTag(null);
		if (imageUrl != null) {
			// The posted result is later checked against this URL tag before it is shown.
			image.setTag(imageUrl);
			image.setId(id);
			// For id 12 the cache file is tag_12.png, looked up with AppStorage under "tag".
			final String fileName = "tag_" + imageKey + ".png";
			final File file = AppStorage.getFile("tag", fileName);
			try {
				if (file.exists()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						image.setImageBitmap(BitmapFactory.decodeStream(fis));
						fis.close();
						// A cache hit ends here with no network call; if reading throws, the code
						// falls through to the download.
						return;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				final URL url = new URL(imageUrl);
				// The Handler binds to the thread running the constructor, so the bitmap is posted
				// back there; that thread needs a Looper, normally the UI thread.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (url != null) {
							try {
								InputStream is = (InputStream)url.getContent();
								OutputStream os = new FileOutputStream(file);
								final Bitmap bitmap = ((BitmapDrawable)Drawable.createFromStream(is, fileName)).getBitmap();
								// Quality 100 PNG is written before display, so later loads for
								// this id take the cache path.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.close();
								is.close();
								handler.post(new Runnable() {
									@Override
									public void run() {
										// A view rebound to another tag meanwhile keeps that tag's image.
										if (imageUrl.equals(image.getTag())) {
											image.setImageBitmap(bitmap);
										}
									}
								});
							} catch (Exception e2) {
								e2.printStackTrace();
								// Deleting the partly written file keeps a failed download from
								// counting as a cache hit next time.
								file.delete();
							}
						}
					}
				}).start();
			} catch (Exception e3) {
				e3.printStackTrace();
				file.delete();
			}
		}
	}

	public TagImageLoader(Activity aActivity) {
		super();
		activity = aActivity;
		// An error result or a null list leaves both tag_info.dat and TagDao untouched.
		getApiClient().getTags("community", new ApiCallback() {
			@Override
			public void onResponse(HashMap result) {
				if (!getApiClient().hasError(result)) {
					final ArrayList responseList = (ArrayList)getApiClient().getResponse(result);
					if (responseList != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								File file = AppStorage.getFile("tag", "tag_info.dat");
								try {
									FileOutputStream fos = new FileOutputStream(file);
									ObjectOutputStream oos = new ObjectOutputStream(fos);
									oos.writeObject(responseList);
									oos.close();
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
									file.delete();
									// If the file cannot be written, the Tag rows are not saved
									// either.
									return;
								}

								ArrayList tags = new ArrayList();
								for (HashMap item : (ArrayList<HashMap>) responseList) {
									Tag tag = new Tag();
									tag.setId(Integer.valueOf(item.get("id").toString()));
									tag.setType(item.get("type").toString());
									tag.setName(item.get("name").toString());
									tag.setThumbnail(item.get("thumbnail").toString());
									// Any value other than "true", in any letter case, gives
									// false.
									tag.setEnabled(Boolean.valueOf(item.get("enabled").toString().equalsIgnoreCase("true")));
									tag.setCreated(item.get("created").toString());
									tag.setDescription(item.get("description").toString());
									tags.add(tag);
								}
								TagDao.getInstance().saveTags(tags);
							}
						}).start();
					}
				}
			}
		});
	}

	public static ArrayList loadTagInfo() {
		ArrayList<HashMap> response = null;
		File file = AppStorage.getFile("tag", "tag_info.dat");
		try {
			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			response = (ArrayList) ois.readObject();
			fis.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the file is missing or unreadable, so callers must handle null.
		return response;
	}

	/**
	 * Returns the API client of the enclosing activity.
	 */
	public final ApiClient getApiClient() {
		// activity is set only by the list constructor, and it must be a MainScreen.
		return ((MainScreen)activity).getApiClient();
	}

}
