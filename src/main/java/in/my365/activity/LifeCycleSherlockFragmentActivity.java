/*
 * Gives a SherlockFragmentActivity subclass explicit overrides of the platform's action-mode,
 * fragment, window, input, menu, view-inflation and memory callbacks. A subclass that overrides
 * one of these reaches the parent's handling through this class's super call. There are no fields,
 * so no state is shared and no call order is added beyond the platform's own dispatch.
 */
package in.my365.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;

/**
 * Every override passes its arguments unchanged to SherlockFragmentActivity and returns its
 * result. Behaviour therefore matches the
 * parent exactly. Each super call must stay, or the parent's handling of that event is lost.
 */
public class LifeCycleSherlockFragmentActivity extends SherlockFragmentActivity {

	/**
	 * aMode is ActionBarSherlock's ActionMode, not the platform class, so these two hooks take the
	 * library's action modes.
	 */
	@Override
	public void onActionModeFinished(ActionMode aMode) {
		super.onActionModeFinished(aMode);
	}

	@Override
	public void onActionModeStarted(ActionMode aMode) {
		super.onActionModeStarted(aMode);
	}

	/**
	 * aFragment is the support-library Fragment, so this fires for fragments attached through the
	 * support FragmentManager.
	 */
	@Override
	public void onAttachFragment(Fragment aFragment) {
		super.onAttachFragment(aFragment);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfiguration) {
		super.onConfigurationChanged(aNewConfiguration);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
	}

	@Override
	public CharSequence onCreateDescription() {
		return super.onCreateDescription();
	}

	/**
	 * A null result from the parent makes the window build its default panel for featureId.
	 */
	@Override
	public View onCreatePanelView(int featureId) {
		return super.onCreatePanelView(featureId);
	}

	/**
	 * A false result leaves the thumbnail to the system's default handling.
	 */
	@Override
	public boolean onCreateThumbnail(Bitmap aOutBitmap, Canvas aCanvas) {
		return super.onCreateThumbnail(aOutBitmap, aCanvas);
	}

	/**
	 * This overload gets the parent view the new view will join; the next one does not. A null
	 * return lets the LayoutInflater create the view itself.
	 */
	@Override
	public View onCreateView(View aParent, String aName, Context aContext, AttributeSet aAttrs) {
		return super.onCreateView(aParent, aName, aContext, aAttrs);
	}

	@Override
	public View onCreateView(String aName, Context aContext, AttributeSet aAttrs) {
		return super.onCreateView(aName, aContext, aAttrs);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent aEvent) {
		return super.onGenericMotionEvent(aEvent);
	}

	/**
	 * For the key, touch, trackball and generic-motion callbacks, the boolean tells whether the
	 * event was consumed, and passing the parent's value through keeps dispatch unchanged.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		return super.onKeyDown(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyLongPress(int aKeyCode, KeyEvent aEvent) {
		return super.onKeyLongPress(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyMultiple(int aKeyCode, int aRepeatCount, KeyEvent aEvent) {
		return super.onKeyMultiple(aKeyCode, aRepeatCount, aEvent);
	}

	@Override
	public boolean onKeyShortcut(int aKeyCode, KeyEvent aEvent) {
		return super.onKeyShortcut(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		return super.onKeyUp(aKeyCode, aEvent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onOptionsMenuClosed(Menu aMenu) {
		super.onOptionsMenuClosed(aMenu);
	}

	@Override
	public void onPanelClosed(int aFeatureId, Menu aMenu) {
		super.onPanelClosed(aFeatureId, aMenu);
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		return super.onTouchEvent(aEvent);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent aEvent) {
		return super.onTrackballEvent(aEvent);
	}

	/**
	 * aLevel is one of the ComponentCallbacks2 TRIM_MEMORY levels.
	 */
	@Override
	public void onTrimMemory(int aLevel) {
		super.onTrimMemory(aLevel);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams aParam) {
		super.onWindowAttributesChanged(aParam);
	}

	@Override
	public void onWindowFocusChanged(boolean aHasFocus) {
		super.onWindowFocusChanged(aHasFocus);
	}

}
