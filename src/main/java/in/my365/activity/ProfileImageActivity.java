/*
 * Gives the user five ways to change the profile image: delete it, take one with the camera, pick
 * one from the device, or have the server copy it from Facebook or Twitter. Clicks on the
 * preference screens arrive in onPreferenceClick, which either calls the API directly or starts
 * another activity whose result comes back through onActivityResult. Camera and library images are
 * written to the local icon file and uploaded. Provider images are set on the server first and
 * then downloaded into that same file. Every successful path ends in finishWithUpdatedUser, which
 * closes the screen with RESULT_OK.
 */
package in.my365.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.UserDao;
import in.my365.network.ApiCallback;
import in.my365.util.AppStorage;
import in.my365.util.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Lets the user change the profile image: camera, device library, Facebook,
 * Twitter, or delete it.
 */

public class ProfileImageActivity extends MyPreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Social provider chosen last in onPreferenceClick; onActivityResult reads it for request code
     * 60, and it stays null until Facebook or Twitter has been picked.
     */
    String provider = null;

    /**
     * Asks the server to take the thumbnail from the given provider; on success the reply holds a
     * thumbnail URL whose image replaces the local icon file.
     */
    private void fetchProfileImage(String provider) {
        getApiClient().setThumbnailFrom(provider, new ApiCallback() {

            @Override
            public final void onResponse(HashMap response) {
                // An error reply reports failure and leaves the local file untouched.
                if(getApiClient().hasError(response)) onIconUploaded(false);
                else {
                    final File file = AppStorage.getFile("icon", "user_thumbnail.jpg");
                    // The old icon is deleted on the callback's thread, before the download thread
                    // writes to the same path.
                    if(file.exists()) file.delete();
                    
                    HashMap data = (HashMap) getApiClient().getResponse(response);
                    final String url = data.get("thumbnail").toString();
                    // download the provider's image into the local icon file
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The download runs on its own thread: URL.getContent is cast to
                                // an InputStream, and the image is decoded and then re-encoded as
                                // JPEG at quality 100 into the icon file.
                                InputStream inputStream = (InputStream) new URL(url).getContent();

                                OutputStream outputStream = new FileOutputStream(file);
                                Drawable drawable = Drawable.createFromStream(inputStream, "user_thumbnail.jpg");
                                // The cast expects the decoded image to be a bitmap; anything else
                                // throws and lands in the catch below.
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();
                                inputStream.close();
                                
                                My365Application.prefStore.putBoolean("user_local_icon", true);
                                
                                // The bitmap is recycled once written, since only the file is
                                // kept.
                                if (!bitmap.isRecycled()) bitmap.recycle();
                            } catch (Exception e) {
                                // Any failure in download, decode or write only prints the trace
                                // and returns, so onIconUploaded is not called on that path.
                                e.printStackTrace();
                                return;
                            }
                            onIconUploaded(true);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Removes the session user's record through UserDao, then returns RESULT_OK to the caller and
     * closes the screen.
     */
    public final void finishWithUpdatedUser() {
        UserDao.getInstance().deleteById(UserSession.getInstance().getUserId());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Common end of the upload paths: false shows the update error and keeps the screen open; true
     * marks the icon as local and finishes.
     */
    public final void onIconUploaded(boolean success) {
        if (!success) showMessage(getString(R.string.error_message_update));
        else {
            My365Application.prefStore.putBoolean("user_local_icon", true);
            finishWithUpdatedUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 60 returning 61 resumes the fetch with the provider saved by
        // onPreferenceClick; any other result for 60 shows the error message.
        if (requestCode == 60) {
            if (resultCode == 61) fetchProfileImage(this.provider);
            else onIconUploaded(false);
        }
        // Camera (100) and library (120) results both carry the picked image as the Bitmap extra
        // named bitmap; it is written as PNG to the icon file and then uploaded.
        if (resultCode == RESULT_OK) {
            final File file = AppStorage.getFile("icon", "user_thumbnail.jpg");
            switch (requestCode) {
                case 120:
                case 100:
                    Bitmap bitmap = (Bitmap) data.getExtras().get("bitmap");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {}
                    if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                    // On success the screen finishes; an error reply shows the server's own
                    // message, while a thrown error shows the generic update error.
                    getApiClient().uploadThumbnail(file, new ApiCallback() {
                        @Override
                        public void onError(Throwable e) {
                            onIconUploaded(false);
                        }

                        @Override
                        public void onResponse(HashMap response) {
                            if(getApiClient().hasError(response)) showMessage(getApiClient().getErrorMessage(response));
                            else onIconUploaded(true);
                        }
                    });
                    break;
                default:
                    break;
            }
            // The loading indicator is shown for every RESULT_OK, after any upload has been
            // started.
            delegate.showLoadingIndicator();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key looked up below must exist in R.layout.user_icon, spelled exactly as written,
        // including pref_config_image_libarary, since a null from findPreference makes the loop
        // throw.
        addPreferencesFromResource(R.layout.user_icon);
        PreferenceScreen delete = (PreferenceScreen) findPreference("pref_config_image_delete");
        PreferenceScreen camera = (PreferenceScreen) findPreference("pref_config_image_camera");
        PreferenceScreen library = (PreferenceScreen) findPreference("pref_config_image_libarary");
        PreferenceScreen facebook = (PreferenceScreen) findPreference("pref_config_image_facebook");
        PreferenceScreen twitter = (PreferenceScreen) findPreference("pref_config_image_twitter");
        PreferenceScreen[] screens = new PreferenceScreen[] {delete, camera, library, facebook, twitter};
        for (PreferenceScreen ps : screens) ps.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are compared ignoring case; each branch either calls the API at once or starts an
        // activity whose result returns to onActivityResult.
        if (preference.getKey().equalsIgnoreCase("pref_config_image_delete")) {
            getApiClient().deleteThumbnail(new ApiCallback() {
                @Override
                public final void onResponse(HashMap response) {
                    if(getApiClient().hasError(response)) onIconUploaded(false);
                    else {
                        // After a delete the user_local_icon flag is set to false, the opposite of
                        // what the upload paths store.
                        My365Application.prefStore.putBoolean("user_local_icon", false);
                        finishWithUpdatedUser();
                    } 
                }
            });
        } else if (preference.getKey().equalsIgnoreCase("pref_config_image_camera")) {
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
            // The request code is also passed as an extra; 100 is the value onActivityResult
            // matches for camera results.
            intent.putExtra("requestCode", 100);
            startActivityForResult(intent, 100);
        } else if (preference.getKey().equalsIgnoreCase("pref_config_image_libarary")) {
            Intent intent = new Intent(getApplicationContext(), GetImageActivity.class);
            intent.putExtra("requestCode", 120);
            startActivityForResult(intent, 120);
        } else if (preference.getKey().equalsIgnoreCase("pref_config_image_facebook")) {
            // The provider is stored first so onActivityResult can reuse it when request code 60
            // comes back.
            provider = "facebook";
            // When the provider is not connected yet, connectSns connects it instead of
            // fetching directly.
            if (!UserSession.getInstance().isFacebookConnected()) connectSns(provider);
            else fetchProfileImage(provider);
        } else if (preference.getKey().equalsIgnoreCase("pref_config_image_twitter")) {
            provider = "twitter";
            if (!UserSession.getInstance().isTwitterConnected()) connectSns(provider);
            else fetchProfileImage(provider);
        }
        // Every click is reported as consumed, including keys that match none of the branches.
        return true;
    }    

}
