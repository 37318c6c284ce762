/*
 * Runs the screen where a user finishes a diary post: it shows the photo, builds a row of filter
 * thumbnails, and collects a title, a comment, an optional tag and sharing choices before
 * uploading. onCreate loads the source bitmap into the static photo field and fills pixel buffers,
 * then starts a PostFilterLoader thread, and loadFilters adds one thumbnail per stored filter.
 * Tapping a thumbnail swaps photo for that filter's full bitmap. The done menu item writes photo
 * to a file and passes it to submitPost. The expanded and posting flags, together with the stopped
 * flag read by the loader, decide which layout, menu and back-key behaviour apply.
 */
package in.my365.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import com.tracking.PreferenceStore;
import in.my365.My365Application;
import in.my365.AppFonts;
import in.my365.R;
import in.my365.adapter.TagPickerAdapter;
import in.my365.d.Tag;
import in.my365.d.TagDao;
import in.my365.fragment.AdFragment;
import in.my365.util.AppStorage;
import in.my365.util.BitmapRecycler;
import in.my365.util.Filter;
import in.my365.util.ImageCache;
import in.my365.util.SingleToast;
import in.my365.util.TagImageLoader;
import in.my365.util.UserSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles its own clicks, key presses and touches, so every listener it registers sends events
 * back to onClick, onKey and onTouch, which dispatch on view identity.
 */
public class PostActivity extends MyActivity implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {
    /* Constants */
    final static int THUMB_WIDTH_DP = 70;
    /**
     * Length of the fullPixels buffer. getPixels in onCreate writes width times height ints into
     * it, so the source photo must have at most this many pixels; for example, 600 by 600 is
     * exactly 360000.
     */
    final static int PHOTO_PIXEL_COUNT = 360000;

    /**
     * Default thumbnail width. onCreate replaces it with a size scaled to the screen, and because
     * the field is static, the new value carries over to later instances.
     */
    static int thumbWidth = 75;
    static int thumbHeight = 75;

    /* Source Image */
    public static Bitmap photo = null;
    /**
     * Copy of photo scaled to thumbWidth by thumbHeight. Its pixels fill thumbPixels, and
     * onDestroy recycles it.
     */
    Bitmap thumbnail;

    /**
     * Pixel buffers filled once in onCreate and handed out through getFullPixels and
     * getThumbPixels. onDestroy sets both to null.
     */
    private int[] fullPixels = null;
    private int[] thumbPixels = null;
    /**
     * Filter whose full bitmap is currently shown. It is kept so that its full bitmap can be
     * recycled when the user picks another filter.
     */
    private Filter selectedFilter = null;

    /**
     * Stored filter ids read from useFilterID.dat. It stays an empty list when that file can't be
     * read.
     */
    List filterIds = new ArrayList();
    private List filters = new ArrayList();
    /**
     * Ids of filters whose last definition step is "tag". filterTagIds maps each such filter id to
     * the tag id that the filter forces.
     */
    List tagFilterIds = new ArrayList();
    HashMap filterTagIds = new HashMap();
    /**
     * Id of the chosen filter; 0 is the built-in Normal filter. It is sent with the post and
     * checked against tagFilterIds to lock the tag picker.
     */
    int selectedFilterId = 0;
    HashMap postParams = null;

    /* Flags */
    private boolean posting = false;
    /**
     * Thumbnail view currently drawn as selected. addFilterView sets it to the Normal thumbnail,
     * and onClickFilterButton reads and replaces it.
     */
    private View selectedView = null;
    private Thread loaderThread = null;
    /**
     * Volatile because another thread reads it. loadFilters checks it on each pass and returns
     * once onDestroy sets it.
     */
    private volatile boolean stopped = false;
    /**
     * True while the editor layout (title, comment, tags, sharing) is shown. False means the
     * compact photo and filter layout. It drives updateLayout, getMenuId and allowBack.
     */
    private boolean expanded = false;

    TagPickerAdapter tagAdapter = null;
    PostViews views = null;

    /**
     * Post date as "yyyy-MM-dd". It comes from the launching bundle, or the done action derives it
     * from the bundle's "date" value.
     */
    String dateString = null;

    /**
     * When true, getMenuId returns the posted menu and allowBack finishes with RESULT_OK.
     */
    boolean posted = false;
    
    AdFragment adFragment = new AdFragment();

    /**
     * Hands the layout and menu resource ids to MyActivity through its fields.
     */
    public PostActivity() {
        layoutId = R.layout.activity_post;
        menuId = R.menu.menu_post;
    }

    /**
     * Disables all input first so that a second submit can't start while the upload runs.
     * PostUploadCallback receives every argument together with the retry count.
     */
    final void submitPost(File file, String text, String dateForServer, HashMap snsParams, int filterId, String comment, final int retries) {
        setInputEnabled(false);
        // The selected tag is identified by the id of the view that the tag picker marked. When no
        // tag is chosen, 0 is sent.
        int tagId = tagAdapter != null && tagAdapter.getSelectedView() != null ? tagAdapter.getSelectedView().getId() : 0;
        getApiClient().postDiary(file, text, dateForServer, snsParams, filterId, tagId, comment,
                new PostUploadCallback(this, file, retries, text, dateForServer, snsParams, filterId, comment));
    }

    /**
     * Sizes the photo preview and its frame from the screen width. With large true the height is a
     * quarter of the width, giving a short strip; otherwise the preview is near square. For
     * example, at 720 px wide and density 2, padding is 6 and margin 32, so the preview is 676
     * wide and either 136 or 676 high.
     */
    private void layoutPreview(boolean large) {

        DisplayMetrics dm = My365Application.getDisplayMetrics(getApplicationContext());
        int height = large ? dm.widthPixels / 4 : dm.widthPixels;
        int padding = (int) (3 * dm.density);
        int margin = (int) (16 * dm.density);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.photoView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.width = dm.widthPixels - margin - 2 * padding;
        params.height = height - margin - 2 * padding;
        params.setMargins(padding, padding + padding, padding, padding);

        views.photoView.setLayoutParams(params);
        // Stores "true" or "false" on the view. changeViews reads this tag back to learn which
        // size is showing.
        views.photoView.setTag(Boolean.toString(large));
        views.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The frame gets the same height minus the margin, with a different background for each
        // mode.
        findViewById(R.id.mainFrame).setBackgroundResource(large ? R.drawable.title_bg : R.drawable.roundframe);
        params = (RelativeLayout.LayoutParams) findViewById(R.id.mainFrame).getLayoutParams();
        params.width = dm.widthPixels  - margin;
        params.height = height - margin;
        params.setMargins(0, padding, 0, 0);
        findViewById(R.id.mainFrame).setLayoutParams(params);
    }

    /**
     * Also hides the tab bar in both directions, so enabling the editor never brings it back.
     */
    private void setEditorEnabled(boolean enabled) {
        views.commentInput.setEnabled(enabled);
        views.tabBar.setVisibility(View.GONE);
        views.tagBar.setEnabled(enabled);
        views.tagImage.setEnabled(enabled);
    }

    /**
     * The posting flag always mirrors the disabled state, so re-enabling input also ends the
     * posting guard used by the done action and allowBack.
     */
    private void setInputEnabled(boolean enabled) {
        posting = !enabled;
        views.titleInput.setEnabled(enabled);
        views.photoView.setEnabled(enabled);
        setButtonsEnabled(enabled);
        setEditorEnabled(enabled);
    }

    private void setButtonsEnabled(boolean enabled) {
        views.twitterButton.setEnabled(enabled);
        views.facebookButton.setEnabled(enabled);
        views.mixiButton.setEnabled(enabled);
    }

    // Entry points for the callback classes, which cannot reach the private setters
    static void enableButtons(PostActivity activity) {
        activity.setButtonsEnabled(true);
    }

    static void enableInput(PostActivity activity) {
        activity.setInputEnabled(true);
    }

    /**
     * Switches between the compact and expanded layouts. The footer is 60 dp high when expanded
     * and 15 dp otherwise, and the header, sub header, content and title views are shown or hidden
     * to match.
     */
    private void updateLayout() {

        DisplayMetrics dm = My365Application.getDisplayMetrics(getApplicationContext());
        int padding = (int) (60 * dm.density);
        if (!expanded) {
            padding = (int) (15 * dm.density);
        }

        layoutPreview(expanded);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views.footerLayout.getLayoutParams();
        params.height = padding;
        views.footerLayout.setLayoutParams(params);

        views.subHeader.setVisibility(expanded ? View.GONE : View.VISIBLE);
        views.header.setVisibility(expanded ? View.GONE : View.VISIBLE);
        views.contentLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // In tutorial mode the title is prefilled, and the sharing buttons and comment editor are
        // disabled no matter which layout is shown.
        if (My365Application.prefStore.getBoolean("tutorial", false)) {
        	views.titleInput.setText(getString(R.string.tutorial_comment));
        	setButtonsEnabled(false);
        	setEditorEnabled(false);
        	views.contentLayout.findViewById(R.id.tutorial_select_comment).setVisibility(View.VISIBLE);
        }
        views.titleInput.setVisibility(expanded ? View.VISIBLE : View.GONE);
        views.tabBar.setVisibility(View.GONE);

        findViewById(R.id.titleText).setVisibility(expanded ? View.VISIBLE : View.GONE);


        findViewById(R.id.headerText).setVisibility(expanded ? View.VISIBLE : View.GONE);

        findViewById(R.id.headerIcon).setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes photo to disk and returns the file for upload. It first tries to insert the photo
     * into the media store when external storage is ready and has more free space than the image
     * cache minimum. If that fails, it writes a full-quality JPEG to my365_pic.jpg in the app's
     * private directory, overwriting any earlier file. The returned file object is built even if
     * that write threw.
     */
    private File savePhotoFile() {
    	File file = null;

    	if (AppStorage.isExternalStorageReady() && AppStorage.getFreeSpace() > ImageCache.minFreeSpace) {
    		try {
    			String title = views.titleInput.getText().toString();
    			ContentResolver cr = getContentResolver();
    			String columns[] = { MediaStore.Images.Media.DATA };
    			Date date = new Date();
    			// With a chosen day, the media entry is dated on that day at the current time of
    			// day, by appending the formatted time to dateString and parsing the result as one
    			// string.
    			if(dateString != null){
    				SimpleDateFormat timeFormat = new SimpleDateFormat(":hh:mm:ss");
    				String timeOfDay = timeFormat.format(date);
    				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd"+":hh:mm:ss");
    				date = dateTimeFormat.parse(dateString+timeOfDay);
    			}

    			Uri photoUri = AppStorage.insertPhoto(getBaseContext().getContentResolver(), date.getTime(), title, photo);

    			// Reads back the DATA column of the inserted row to get the file path on disk.
    			Cursor mediaCursor = cr.query(photoUri, columns, null, null, null);
    			mediaCursor.moveToFirst();

    			file = new File(mediaCursor.getString(0));
    			mediaCursor.close();
    			return file;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}       
    	}

    	try {
    		OutputStream os = new FileOutputStream(new File(getDir("my365", Context.MODE_PRIVATE),"my365_pic.jpg"));
    		photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
    		os.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	file = new File(getDir("my365", Context.MODE_PRIVATE),"my365_pic.jpg");

    	return file;
    }

    /**
     * Warns only users with a non-public profile, and only once. The pref flag is set after the
     * first message, so later toggles stay silent.
     */
    private void showSocialWarning() {
        if (!UserSession.getInstance().isPublicProfile() && !My365Application.prefStore.getBoolean("SocialPrivateWarning", false)) {
            showMessage(getString(R.string.social_privacy_warning));
            My365Application.prefStore.putBoolean("SocialPrivateWarning", true);
        }
    }

    ////////////////////////////////////
    // UI Callbacks
    ////////////////////////////////////
    private void hideKeyboard() {
        // Hides the character counters along with the soft keyboard, since they are only meant to
        // show while a field is being edited.
        views.commentCounter.setVisibility(View.GONE);
        views.titleCounter.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(MyActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(views.titleInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(views.commentInput.getWindowToken(), 0);
    }

    /**
     * Always returns true, including when the title is empty and break leaves the switch early.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.menu_done:
            try {
                hideKeyboard();
                // The posting flag is set before any work, so a repeated tap while a post is being
                // prepared or uploaded does nothing.
                if(!posting){	                	
                	posting = true;

                	// title
                	String title = views.titleInput.getText().toString();
                	// An empty title clears the flag again and stops here; no file is written and
                	// nothing is sent.
                	if (title.length() == 0) {
                		posting = false;
                		Toast.makeText(this, getString(R.string.emptyTitle), Toast.LENGTH_LONG).show();
                		break;
                	}

                	// image
                	File photoFile = savePhotoFile();

                	// social networks
                	postParams = new HashMap();

                	// Sharing choices are read from the session at submit time, so toggles made
                	// with the buttons on this screen take effect.
                	postParams.put("twitter", UserSession.getInstance().isPostToTwitter());
                	postParams.put("facebook", UserSession.getInstance().isPostToFacebook());
                	postParams.put("mixi", UserSession.getInstance().isPostToMixi());

                	// text
                	String text = views.commentInput.getText().toString();
                	// Collapses runs of blank lines, so a comment with three line breaks in a row
                	// is sent with one.
                	text = text.replaceAll("\n+", "\n");
                	// When no date string came in, the bundle's "date" value is formatted as
                	// yyyy-MM-dd.
                	if(dateString == null){
                		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                		dateString = dateFormat.format((Date) getBundle().get("date"));
                	}
                	// A day that matches lastDiaryDate, ignoring case, is not posted directly. A
                	// dialog is shown instead, and PostAgainListener keeps the saved file and
                	// texts.
                	if(!dateString.equalsIgnoreCase(lastDiaryDate)){
	                		// The first attempt is sent with a retry count of 0.
	                		submitPost(photoFile, title, dateString, postParams, selectedFilterId,text,0);	
                	}else{
                		posting = false;
                		showDialog(getString(R.string.not_allowed),getString(R.string.review_oldPost), getString(R.string.ok),
                				new PostAgainListener(this, photoFile, title, text), null);
                	}
                }

            } catch (Exception e) {
            	// Any exception while preparing the post shows an upload failure toast and
            	// re-enables input, which also clears the posting flag.
            	Toast.makeText(this, getString(R.string.uploadFailed), Toast.LENGTH_LONG).show();
            	e.printStackTrace();
            	setInputEnabled(true);
            }
            break;
        // Switches to the editor layout and rebuilds the menu, so getMenuId picks the menu for the
        // expanded state.
        case R.id.menu_expand:
            expanded = true;
            updateLayout();
            this.invalidateOptionsMenu();
            break;
        default:
            super.onOptionsItemSelected(item);
        }
        return true;
    }


    ////////////////////////////////////
    // Back key handler
    ////////////////////////////////////
    @Override
    public final int getMenuId() {
        // Picks between three menus: posted wins over expanded, and the compact layout gets the
        // change menu.
        return posted ? R.menu.menu_posted : expanded ? R.menu.menu_post : R.menu.menu_change;
    }

    /**
     * Returning false keeps the activity open. After a successful post it finishes itself with
     * RESULT_OK. While posting, back is ignored. In the expanded layout it collapses to the
     * compact one.
     */
    @Override
    public final boolean allowBack() {
    	if(posted){
    		setResult(RESULT_OK);
    		finish();
    		return false;
    	}
    	
        if (posting) { return false; }
        
        if (expanded) {
            expanded = false;
            updateLayout();
            invalidateOptionsMenu();
        } else {
            // In the compact layout, back leaves directly when the photo came from the gallery or
            // the beginner image. Otherwise it asks for confirmation through PostRetakeListener.
            if (!getBundle().getBoolean("gotGallery") && !getBundle().getBoolean("begginer")) {
                showDialog(getString(R.string.confirm), getString(R.string.changePhoto), getString(R.string.ok), new PostRetakeListener(this), null);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /* Thumbnail Getter */
    public final int[] getThumbPixels() {
        return thumbPixels;
    }

    public final int[] getFullPixels() {
        return fullPixels;
    }

    /* Thumbnail Making */
    public final void addFilterView(Filter filter, String filterName, int index, int offset, Bitmap previewBitmap, boolean isTagFilter) {
        // loadFilters passes its loop index plus one with offset 0, so the built-in Normal filter
        // at index 0 gets view id 1 and stored filters get 2, 3 and so on. The thumbnail and its
        // label share this id.
        final int filterId = index + offset + 1;
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        final TextView labelView = new TextView(this);
        ImageView thumbView = new ImageView(this);
        int screenWidth = My365Application.getDisplayMetrics(this).widthPixels;

        thumbView.setOnTouchListener(this);
        thumbView.setOnClickListener(this);
        thumbView.setTag(filter);
        thumbView.setId(filterId);
        thumbView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Spacing scales with screen width against a 480 px base; on a 720 px screen, bottom
        // padding is 12, side margin 7 and top margin 30.
        final int bottomPadding = (8 * screenWidth) / 480;
        final int margin = (5 * screenWidth) / 480;
        final int topMargin = (20 * screenWidth) / 480;

        thumbView.setImageBitmap(previewBitmap);

        // Tag-restricted filters get a different thumbnail background so they look different from
        // ordinary ones. onClickFilterButton restores the same background when the user moves away
        // from them.
        if (isTagFilter) {
        	thumbView.setBackgroundResource(R.drawable.thumb_bg);
        } else {
            thumbView.setBackgroundResource(R.drawable.thumb_bg_frame);
        }

        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setPadding(margin, 0, margin, bottomPadding);

        labelView.setText(filterName);
        labelView.setId(filterId);
        labelView.setTextColor(Color.WHITE);
        labelView.setShadowLayer(2, 1, 1, Color.BLACK);
        labelView.setTextSize(12);
        labelView.setGravity(Gravity.CENTER);

        // The built views are added to the layout through runOnUiThread, so the view hierarchy
        // changes on the UI thread.
        runOnUiThread(new PostFilterViewAdder(this, layout, thumbView, labelView, params, margin, topMargin, isTagFilter));

        // The Normal thumbnail starts out selected: it gets the selected background and is
        // darkened by a lighting filter that scales each color channel by 0x88.
        if (filterId == 1) {
            selectedView = thumbView;
            selectedView.setBackgroundResource(R.drawable.thumb_bg_select);
            ((ImageView) selectedView).setColorFilter(new LightingColorFilter(0xFF888888, 0));
        }
    }

    /**
     * Builds one Filter and thumbnail for the built-in Normal filter, then one for each id listed
     * in useFilterID.dat. When a read fails, the list stays as it was.
     */
    public final void loadFilters() {
        try {
            // region listupfilter
            File filterIDFile = AppStorage.getFile("filter","useFilterID.dat");
            FileInputStream openFileInput = new FileInputStream(filterIDFile);
            ObjectInputStream filterIDInput = new ObjectInputStream(openFileInput);
            filterIds = (List) filterIDInput.readObject();

            openFileInput.close();
            filterIDInput.close();

        } catch (Exception e) {
        }
        if (filterIds != null) {
            // Starts at -1 so the first pass creates the Normal filter before any stored ones.
            for (int i = -1; i < filterIds.size(); i++) {

                // Lets onDestroy end the loop early. The same applies to the returns on a null
                // filters list or a null preview, and all of them skip the locked-filter request
                // and hideLoading at the end.
                if (stopped) { return; }
                int filterID;
                String filterName;
                ArrayList definition;
                boolean isTagFilter;
                // Each stored filter comes from filterID_<id>.dat, a serialized map with "id",
                // "name" and "definition" entries.
                if (i >= 0) {
                    try {
                        File fileName = AppStorage.getFile("filter","filterID_" + filterIds.get(i) + ".dat");
                        FileInputStream filtersIn = new FileInputStream(fileName);
                        ObjectInputStream filtersStream = new ObjectInputStream(filtersIn);
                        HashMap filter_param = (HashMap) filtersStream.readObject();
                        filtersIn.close();
                        filtersStream.close();
                        // region make filter
                        filterID = Integer.parseInt((String) filter_param.get("id"));
                        filterName = (String) filter_param.get("name");
                        definition = (ArrayList) filter_param.get("definition");
                        // The last step of the definition decides whether the filter is
                        // tag-restricted. Its params hold the tag_id that the filter forces.
                        if (((HashMap) definition.get(definition.size() - 1)).get("filter").equals("tag")) {
                            tagFilterIds.add(filterID);
                            HashMap tag_params = (HashMap) ((HashMap) definition.get(definition.size() - 1)).get("params");
                            filterTagIds.put(filterID, Integer.valueOf(tag_params.get("tag_id").toString()));
                            isTagFilter = true;
                        } else {
                            isTagFilter = false;
                        }
                    } catch (Exception e) {
                        // A filter file that is missing or malformed only skips that filter; the
                        // rest still load.
                        continue;
                    }
                } else {
                    // The Normal filter has id 0 and an empty definition.
                    definition = new ArrayList();
                    isTagFilter = false;
                    filterName = "Normal";
                    filterID = 0;
                }

                if (filterID >= 0) {
                    Filter filter = new Filter(this, filterID, filterName, definition);

                    if (filters == null) { return; }
                    filters.add(filter);
                    filter.recycle();
                    // region view make

                    filter.setSize(thumbWidth, thumbHeight);
                    // The preview is rendered at thumbnail size; setDefaultSize is called after
                    // setSize, before the preview bitmap is read.
                    filter.setDefaultSize();
                    Bitmap previewBitmap = filter.getPreviewBitmap();

                    if (previewBitmap == null) { return; }

                    // 制限のかかっているフィルターの表示形式をわけて追加
                    addFilterView(filter, filterName, i+1, 0, previewBitmap, isTagFilter);
                }
            }
            // Runs after every filter has been added, asking the server which filters are locked,
            // and then hides the loading indicator.
            getApiClient().getLockedFilters(new PostLockedFiltersCallback(this));
            hideLoading();
        }

    }

    ////////////////////////////////////
    // UI Callbacks
    ////////////////////////////////////

    public void changeViews(View v) {
        // Any tap first closes an open tab bar. The hideTab value recorded here lets a tap on the
        // tag bar close the tab bar rather than reopen it.
        boolean hideTab = views.tabBar.getVisibility() == View.VISIBLE;
        // Reads the size tag written by layoutPreview, where "true" means the short preview strip.
        boolean isChangeFilter = views.photoView.getTag().toString().equalsIgnoreCase("true");

        if (hideTab) { views.tabBar.setVisibility(View.GONE); }

        if (v == views.titleInput) {
            views.commentCounter.setVisibility(View.GONE);
            views.titleCounter.setVisibility(View.VISIBLE);
        } else if ( v == views.commentInput ) {
        	views.titleCounter.setVisibility(View.GONE);
        	views.commentCounter.setVisibility(View.VISIBLE);        	
            layoutPreview(true);
        } else {
            if (v == views.tagBar || v == views.tagImage) {
            	// A tag-restricted filter fixes the tag, so the tag picker stays closed and a
            	// short toast explains why.
            	if( tagFilterIds.contains(selectedFilterId) ){
            		SingleToast.makeText(getApplicationContext(), getString(R.string.cant_change), Toast.LENGTH_SHORT).show();
            		return;
            	}
                views.tabBar.setVisibility(hideTab ? View.GONE : View.VISIBLE);
                // Opening the tag tab shrinks the preview to the strip to make room for it.
                if( !hideTab ) layoutPreview(true);
            } else if(v == findViewById(R.id.headerAvatarFrame) && expanded){
            	// A tap on the photo while expanded switches the preview between the strip and the
            	// near-square size.
            	if(!isChangeFilter) isChangeFilter = true;
            	else isChangeFilter = false;
            	layoutPreview(isChangeFilter);
            }
            hideKeyboard();
        }
    }

    /**
     * Cycles the sharing state. Without a connected account it starts connecting. When sharing is
     * on, the tap turns it off. When it is off, the tap turns it on and may show the one-time
     * privacy warning. The Facebook and mixi handlers below follow the same pattern.
     */
    public void onClickTwitterButton(View v) {
    	if(!UserSession.getInstance().isTwitterConnected()) {
        	connectSns("twitter");
        } else if (UserSession.getInstance().isPostToTwitter()) {
            views.twitterButton.setImageResource(R.drawable.btn_twitr);
            UserSession.getInstance().setPostToTwitter(false);
        } else {
            showSocialWarning();
            views.twitterButton.setImageResource(R.drawable.btn_twitr_on);
            UserSession.getInstance().setPostToTwitter(true);
        }
    }

    public void onClickFacebookButton(View v) {
    	if(!UserSession.getInstance().isFacebookConnected()) {
        	connectSns("facebook");
        } else if (UserSession.getInstance().isPostToFacebook()) {
            views.facebookButton.setImageResource(R.drawable.btn_facebook);
            UserSession.getInstance().setPostToFacebook(false);
        } else {
            showSocialWarning();
            views.facebookButton.setImageResource(R.drawable.btn_facebook_on);
            UserSession.getInstance().setPostToFacebook(true);
        }
    }

    public void onClickMixiButton(View v) {
    	if(!UserSession.getInstance().isMixiConnected()) {
        	connectSns("mixi");
        } else if (UserSession.getInstance().isPostToMixi()) {
            views.mixiButton.setImageResource(R.drawable.btn_mixi);
            UserSession.getInstance().setPostToMixi(false);
        } else {
            showSocialWarning();
            views.mixiButton.setImageResource(R.drawable.btn_mixi_on);
            UserSession.getInstance().setPostToMixi(true);
        }
    }

    /**
     * Switches the preview to the tapped filter. It recycles the old full bitmaps before loading
     * the new one and updates the tag state for restricted filters.
     */
    public void onClickFilterButton(View v) {

        // Tapping the thumbnail that is already selected changes nothing.
        if (v == selectedView) { return; }

        Filter filter = (Filter) v.getTag();

        // A non-null path is shown as a message. The tapped thumbnail is undimmed and
        // selectedFilterId goes back to 0, while selectedView and the shown photo stay unchanged.
        String message = filter.getPath();
        if (message != null) {
            // エラーの時の表示を変えているので再度取り消しをかける
            ((ImageView) v).setColorFilter(new LightingColorFilter(0x00FFFFFF, 0x00000000));
            showMessage(message);
            selectedFilterId = 0;
            return;
        }
        
        // 制限されているフィルターを選択されている状態で別のフィルターを選択
        ((ImageView) selectedView).setColorFilter(new LightingColorFilter(0x00FFFFFF, 0x00000000));
        // When leaving a tag-restricted filter, the tag it forced is cleared from the title, the
        // image and the picker selection, so the user can choose freely again.
        if ( tagFilterIds.contains( selectedFilterId ) ){        	
        	selectedView.setBackgroundResource(R.drawable.thumb_bg);
        	views.tagTitle.setText("");
        	views.tagImage.setImageResource(R.drawable.ic_tag_hole);
        	tagAdapter.setSelectedView(null);
        }else{        	
        	selectedView.setBackgroundResource(R.drawable.thumb_bg_frame);
        }
        
        // The old full bitmaps and the static photo are recycled and the preview view is cleared
        // before the new filter's full bitmap replaces photo.
        if (photo != null) {
            if (selectedFilter != null) {
                selectedFilter.recycleFullBitmap();
            }

            filter.recycleFullBitmap();
            BitmapRecycler.recycle(photo);
            photo = null;
            BitmapRecycler.recycle(views.photoView);
        }

        //Region full size image setup
        photo = filter.getFullBitmap();
        views.photoView.setImageBitmap(photo);

        // Recorded so that the next switch can recycle this filter's full bitmap.
        selectedFilter = filter;
        
        // 制限があるかどうかのチェック
        if ( tagFilterIds.contains( filter.getType() )){
        	views.tagTitle.setText("");
        	views.tagImage.setImageDrawable(null);
        	// For a restricted filter, the tag mapped to its type is looked up and shown as the
        	// selected tag, and the picker is marked with the tag image view.
        	List tags = TagDao.getInstance().queryTag( (Integer) filterTagIds.get(filter.getType()) );
        	if( tags != null) {
        		Iterator it = tags.iterator();
        		while(it.hasNext()){
        			Tag tag = (Tag) it.next();        			
        			TagImageLoader tagLoader = new TagImageLoader(tag.getId(), tag.getThumbnail(), views.tagImage);
        			views.tagTitle.setText(tag.getName());
        			SingleToast toast = new SingleToast(getApplicationContext(), getString(R.string.tag_select_message), true);
        			tagAdapter.setSelectedView(views.tagImage);
        		}
        	}
        }
        
        // The new selection is stored last, after the old view has been restored and the new
        // bitmap shown.
        selectedView = v;
        selectedFilterId = filter.getType();
        v.setBackgroundResource(R.drawable.thumb_bg_select);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the request with code 60 returns result 61, the sharing buttons are enabled only
        // for connected accounts and the sharing settings are reloaded. Any other result shows a
        // failure message.
        if (requestCode == 60){
            if (resultCode == 61) {
                views.facebookButton.setEnabled(UserSession.getInstance().isFacebookConnected());
                views.twitterButton.setEnabled(UserSession.getInstance().isTwitterConnected());
                views.mixiButton.setEnabled(UserSession.getInstance().isMixiConnected());
                loadSnsSettings(new PostSnsSettingsCallback(this));
            } else {
                showMessage(getString(R.string.requestFailed));
            }
        }
    }

    @Override
    public void onClick(View v) {
    	// Thumbnails are recognized by the Filter object stored as their tag. They are darkened at
    	// once as tap feedback before the selection is handled.
    	if (v.getTag() instanceof Filter) {
            ((ImageView)v).setColorFilter(new LightingColorFilter(0xFF888888, 0x00000000));
            onClickFilterButton(v);
        } else if (v == views.twitterButton) {
            onClickTwitterButton(v);
        } else if (v == views.facebookButton) {
            onClickFacebookButton(v);
        } else if (v == views.mixiButton) {
            onClickMixiButton(v);
        } else {
            changeViews(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Gives press feedback on thumbnails: ACTION_DOWN darkens a thumbnail that isn't selected,
        // and moving or leaving the view restores it.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch on either text field opens the keyboard and shows that field's counter.
            // Returning false lets the field still receive the touch.
            if (v == views.titleInput || v == views.commentInput) {
                ((InputMethodManager) getSystemService(MyActivity.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
                changeViews(v);
                return false;
            }
            // Returning false after darkening lets the click be handled as usual, and onClick
            // darkens again before the filter is applied.
            if (v != selectedView) { ((ImageView) v).setColorFilter(new LightingColorFilter(0xFF888888, 0x00000000)); }
            return false;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_OUTSIDE:
            if (v == views.titleInput || v == views.commentInput) { return false; }
            // Restoring with the unchanged-color filter and consuming the event undoes the press
            // look when the finger moves.
            if (v != selectedView) { ((ImageView) v).setColorFilter(new LightingColorFilter(0x00FFFFFF, 0x00000000)); }
            return true;
        }

        return false;
    }

    /* Activity Callbacks */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity finishes when the bundle is missing, has no "date" entry, or yields no
        // photo. Setup only runs when all three are present.
        super.onCreate(savedInstanceState);
        if(getBundle() == null){
        	finish();
        }else{
        	if( getBundle().get("date") == null ) {
        		finish();
        	}else{
        		
        		dateString = getBundle().getString("dateString");
        		// The beginner flag overrides any passed bitmap with the built-in image. inScaled
        		// false keeps that resource at its stored pixel size instead of scaling it by
        		// density.
        		if(getBundle().get("bitmap") != null) photo = (Bitmap) getBundle().get("bitmap");
        		
        		if(getBundle().getBoolean("begginer")){
        			BitmapFactory.Options option = new BitmapFactory.Options();
        			option.inScaled = false;
        			photo = BitmapFactory.decodeResource(getResources(), R.drawable.my365_begginers, option);
        		}
        		if(photo == null){
        			finish();
        		}else{
        			// Thumbnails are 70 px per 480 px of screen width and square; for example, 720
        			// px gives 105 and 1080 gives 157.
        			thumbWidth = My365Application.getDisplayMetrics(this).widthPixels * THUMB_WIDTH_DP / 480;
        			thumbHeight = thumbWidth;
        			// Both pixel buffers are filled before the filter loader starts.
        			fullPixels = new int[PHOTO_PIXEL_COUNT];
        			thumbPixels = new int[thumbWidth * thumbHeight];


        			photo.getPixels(fullPixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());

        			// The thumbnail is a scaled copy of photo, read into thumbPixels row by row
        			// with a stride of thumbWidth.
        			thumbnail = BitmapRecycler.scale(photo, thumbWidth, thumbHeight);

        			thumbnail.getPixels(thumbPixels, 0, thumbWidth, 0, 0, thumbWidth, thumbHeight);

        			// The view holder is assigned to the field early because the following setup
        			// reads views; the remaining references are added to the same object.
        			PostViews views = new PostViews();
        			views.header = (RelativeLayout) findViewById(R.id.header);
        			views.contentLayout = (RelativeLayout) findViewById(R.id.content);
        			views.footerLayout = (RelativeLayout) findViewById(R.id.footer);
        			views.titleInput = (EditText) findViewById(R.id.titleInput);
        			views.photoView = (ImageView) findViewById(R.id.headerAvatarFrame);
        			views.titleCounter = (TextView) findViewById(R.id.statusText);
        			this.views = views;
        			
        			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            		// The sub header is inflated separately and added to the header wrapper, and
            		// its inner LinearLayout is kept as views.subHeader.
            		HorizontalScrollView subHeader = (HorizontalScrollView) inflater.inflate(R.layout.sub_header, null);
            		views.subHeader = (LinearLayout) subHeader.findViewById(R.id.footerWrapper);
            		((RelativeLayout) findViewById(R.id.headerWrapper)).addView(subHeader);

        			views.photoView.setImageBitmap(photo);
        			// This tag is replaced by "true" or "false" when updateLayout calls
        			// layoutPreview further down.
        			views.photoView.setTag(photo.toString());
        			views.photoView.setOnClickListener(this);

        			views.titleInput.addTextChangedListener(new PostTitleCounter(this));

        			views.titleInput.setOnKeyListener(this);
        			views.titleInput.setOnTouchListener(this);
        			// The date shown is the parsed dateString when present, otherwise the bundle's
        			// Date; only the day of the month is displayed.
        			Date date = null;
        			if(dateString == null){
        				date = (Date) getBundle().get("date");
        			}else{
	                	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	                	try {
	                		date = dateFormat.parse(dateString);
	            		} catch (ParseException e) {
	            			e.printStackTrace();
	            		}
        			}
        			((TextView)findViewById(R.id.titleText)).setText(new SimpleDateFormat("d").format(date));
        			
        			try {
        				((TextView)findViewById(R.id.titleText)).setTypeface(AppFonts.font);
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        			
        			RelativeLayout contentView = views.contentLayout;

        			// Sharing to every network is turned off for non-public profiles and during
        			// the tutorial. Otherwise the session's saved choices are kept, and the button
        			// images below reflect them.
        			boolean postToSocial = UserSession.getInstance().isPublicProfile();
        			boolean isTutorial = My365Application.prefStore.getBoolean("tutorial", false);
        			if(isTutorial){
        				postToSocial = false;
        			}
        			if(!postToSocial){
        				UserSession.getInstance().setPostToTwitter(postToSocial);
        				UserSession.getInstance().setPostToFacebook(postToSocial);
        				UserSession.getInstance().setPostToMixi(postToSocial);
        			}
        			
        			
        			views.twitterButton = (ImageView) contentView.findViewById(R.id.selectIcon1);
        			views.twitterButton.setOnClickListener(this);
        			views.twitterButton.setImageResource(UserSession.getInstance().isPostToTwitter() ? R.drawable.btn_twitr_on : R.drawable.btn_twitr);
        			views.facebookButton = (ImageView) contentView.findViewById(R.id.selectIcon2);
        			views.facebookButton.setOnClickListener(this);
        			views.facebookButton.setImageResource(UserSession.getInstance().isPostToFacebook() ? R.drawable.btn_facebook_on : R.drawable.btn_facebook);
        			views.mixiButton = (ImageView) contentView.findViewById(R.id.selectIcon3);
        			views.mixiButton.setOnClickListener(this);
        			views.mixiButton.setImageResource(UserSession.getInstance().isPostToMixi() ? R.drawable.btn_mixi_on : R.drawable.btn_mixi);

        			views.tagBar = (RelativeLayout) contentView.findViewById(R.id.changePhoto);
        			views.tagBar.setOnClickListener(this);
        			views.tabBar = (LinearLayout) contentView.findViewById(R.id.tabBar);
        			views.tabBar.setOnClickListener(this);
        			views.tagGrid = (GridView) contentView.findViewById(R.id.grid);
        			views.tagImage = (ImageView) contentView.findViewById(R.id.titleImage);
        			views.tagImage.setOnClickListener(new PostTagImageListener(this));

        			views.tagTitle = (TextView) contentView.findViewById(R.id.tagTitle);
        			views.commentCounter = (TextView) contentView.findViewById(R.id.countText);
        			views.commentInput = (EditText) contentView.findViewById(R.id.tagInput);
        			views.commentInput.setOnTouchListener(this);
        			views.commentInput.setOnKeyListener(this);
        			views.commentInput.addTextChangedListener(new PostCommentCounter(this));

        			// The layout and menu state are set up before the last diary date is fetched
        			// that the done action compares against.
        			updateLayout();
        			fetchLastDiaryDate();

        			// The stop flag is cleared before the loader thread starts, so loadFilters
        			// runs until onDestroy sets it again.
        			stopped = false;
        			loaderThread = new Thread(new PostFilterLoader(this));
        			loaderThread.start();
        			
        			// Places the ad fragment into its container and records the screen view for
        			// tracking.
        			getSupportFragmentManager().beginTransaction().replace(R.id.ad_fragment, adFragment).commit();
        			PreferenceStore.getInstance().trackScreen("post");

        		}
        	}
        }
    }

    /**
     * Setting stopped asks the filter loader to finish. The bitmaps, pixel buffers and filters are
     * then released, and filters is set to null, which also makes loadFilters return.
     */
    @Override
    protected void onDestroy() {
        dateString = null;
        if (!stopped) {
            stopped = true;
        }
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        BitmapRecycler.recycle(findViewById(R.id.headerFrame));
        fullPixels = null;
        thumbPixels = null;
        // Each filter is recycled before the list is cleared and dropped.
        for (Filter filter : (List<Filter>) filters) {
            filter.recycle();
        }
        filters.clear();
        filters = null;
        // Requests landscape orientation before handing off to the superclass.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter in the title closes the keyboard and is consumed, so the title stays on one line.
        // Back is not consumed and only hides the matching counter.
        if ( v == views.titleInput ) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                ((InputMethodManager) getSystemService(MyActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                views.titleCounter.setVisibility(View.GONE);
            }
        } else if (v == views.commentInput) {
        	if (keyCode == KeyEvent.KEYCODE_BACK) { views.commentCounter.setVisibility(View.GONE); }
        }
        return false;
    }

    /**
     * Fills the tag grid from the stored tag info. Each tag is queried asynchronously by id, and
     * PostTagQueryCallback handles the results.
     */
    public final void loadTags(){
    	ArrayList tags = TagImageLoader.loadTagInfo();
        // With no tag info, no adapter is created and a short failure toast is shown instead.
        if(tags != null){
        	tagAdapter = new TagPickerAdapter(getApplicationContext(), views.tagImage, views.tagTitle);
            views.tagGrid.setAdapter(tagAdapter);
            int iterator = 0;
        	while(iterator<tags.size()){
        		HashMap tag = (HashMap) tags.get(iterator++);
        		// Each entry is a map whose "id" value is parsed as an integer before the query.
        		int tag_id = Integer.valueOf(tag.get("id").toString()).intValue();
        		TagDao.getInstance().queryTagAsync(tag_id, new PostTagQueryCallback(this));
        	}
        	// Called right after the queries are started, so it runs before any of the
        	// asynchronous results arrive.
        	tagAdapter.notifyDataSetChanged();
        }else{
        	SingleToast.makeText(getApplicationContext(), "タグの取得に失敗しました", Toast.LENGTH_SHORT).show();
        }
    }
}
