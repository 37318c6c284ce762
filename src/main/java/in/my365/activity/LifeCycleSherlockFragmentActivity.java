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
 * Every override builds a string naming this activity and the callback, then passes its arguments
 * unchanged to SherlockFragmentActivity and returns its result. Behaviour therefore matches the
 * parent exactly. Each super call must stay, or the parent's handling of that event is lost.
 */
public class LifeCycleSherlockFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Action mode callbacks come from ActionBarSherlock's ActionMode, not the platform one.
	 */
	@Override
	public void onActionModeFinished(ActionMode aMode) {
		String logMessage = "Activity(" + this.toString() + ")onActionModeFinished";
		super.onActionModeFinished(aMode);
	}

	@Override
	public void onActionModeStarted(ActionMode aMode) {
		String logMessage = "Activity(" + this.toString() + ")onActionModeStarted";
		super.onActionModeStarted(aMode);
	}

	@Override
	public void onAttachFragment(Fragment aFragment) {
		String logMessage = "Activity(" + this.toString() + ")onAttachFragment";
		super.onAttachFragment(aFragment);
	}

	@Override
	public void onAttachedToWindow() {
		String logMessage = "Activity(" + this.toString() + ")onAttachedToWindow";
		super.onAttachedToWindow();
	}

	/**
	 * Without the super call, Back would no longer finish the activity or pop the fragment back
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		String logMessage = "Activity(" + this.toString() + ")onBackPressed";
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration aNewConfiguration) {
		String logMessage = "Activity(" + this.toString() + ")onConfigurationChanged";
		super.onConfigurationChanged(aNewConfiguration);
	}

	@Override
	public void onContentChanged() {
		String logMessage = "Activity(" + this.toString() + ")onContentChanged";
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		String logMessage = "Activity(" + this.toString() + ")onContextItemSelected";
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
		String logMessage = "Activity(" + this.toString() + ")onCreateContextMenu";
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
	}

	@Override
	public CharSequence onCreateDescription() {
		String logMessage = "Activity(" + this.toString() + ")onCreateDescription";
		return super.onCreateDescription();
	}

	@Override
	public View onCreatePanelView(int featureId) {
		String logMessage = "Activity(" + this.toString() + ")onCreatePanelView";
		return super.onCreatePanelView(featureId);
	}

	/**
	 * A false result from super makes the system draw its default thumbnail.
	 */
	@Override
	public boolean onCreateThumbnail(Bitmap aOutBitmap, Canvas aCanvas) {
		String logMessage = "Activity(" + this.toString() + ")onCreateThumbnail";
		return super.onCreateThumbnail(aOutBitmap, aCanvas);
	}

	/**
	 * LayoutInflater calls this four-argument form, which carries the parent view. The
	 * three-argument form below serves older inflater factories. Both must delegate, or custom
	 * views lose their default inflation.
	 */
	@Override
	public View onCreateView(View aParent, String aName, Context aContext, AttributeSet aAttrs) {
		String logMessage = "Activity(" + this.toString() + ")onCreateView";
		return super.onCreateView(aParent, aName, aContext, aAttrs);
	}

	@Override
	public View onCreateView(String aName, Context aContext, AttributeSet aAttrs) {
		String logMessage = "Activity(" + this.toString() + ")onCreateView";
		return super.onCreateView(aName, aContext, aAttrs);
	}

	@Override
	public void onDetachedFromWindow() {
		String logMessage = "Activity(" + this.toString() + ")onDetachedFromWindow";
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onGerericMotionEvent";
		return super.onGenericMotionEvent(aEvent);
	}

	/**
	 * The boolean result says whether the key was consumed. Forwarding super's value keeps Back
	 * and menu key handling intact.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onKeyDown";
		return super.onKeyDown(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyLongPress(int aKeyCode, KeyEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onKeyLongPress";
		return super.onKeyLongPress(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyMultiple(int aKeyCode, int aRepeatCount, KeyEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onKeyMultiple";
		return super.onKeyMultiple(aKeyCode, aRepeatCount, aEvent);
	}

	@Override
	public boolean onKeyShortcut(int aKeyCode, KeyEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onKeyShortcut";
		return super.onKeyShortcut(aKeyCode, aEvent);
	}

	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onKeyUp";
		return super.onKeyUp(aKeyCode, aEvent);
	}

	@Override
	public void onLowMemory() {
		String logMessage = "Activity(" + this.toString() + ")onLowMemory";
		super.onLowMemory();
	}

	@Override
	public void onOptionsMenuClosed(Menu aMenu) {
		String logMessage = "Activity(" + this.toString() + ")onOptionMenuClosed";
		super.onOptionsMenuClosed(aMenu);
	}

	@Override
	public void onPanelClosed(int aFeatureId, Menu aMenu) {
		String logMessage = "Activity(" + this.toString() + ")onPanelClosed";
		super.onPanelClosed(aFeatureId, aMenu);
	}

	@Override
	public boolean onSearchRequested() {
		String logMessage = "Activity(" + this.toString() + ")onSearchReqested";
		return super.onSearchRequested();
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")oTouchEvent";
		return super.onTouchEvent(aEvent);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent aEvent) {
		String logMessage = "Activity(" + this.toString() + ")onTrackballEvent";
		return super.onTrackballEvent(aEvent);
	}

	/**
	 * aLevel is passed through as-is, so subclasses see the same trim level the system reported.
	 */
	@Override
	public void onTrimMemory(int aLevel) {
		String logMessage = "Activity(" + this.toString() + ")onTrimMemory";
		super.onTrimMemory(aLevel);
	}

	@Override
	public void onUserInteraction() {
		String logMessage = "Activity(" + this.toString() + ")onUserInteraction";
		super.onUserInteraction();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams aParam) {
		String logMessage = "Activity(" + this.toString() + ")onWindowAttributesChaged";
		super.onWindowAttributesChanged(aParam);
	}

	@Override
	public void onWindowFocusChanged(boolean aHasFocus) {
		String logMessage = "Activity(" + this.toString() + ")onWindowFocusChanged";
		super.onWindowFocusChanged(aHasFocus);
	}

}
