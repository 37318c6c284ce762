/*
 * Shows a live camera preview on a SurfaceView and picks picture and preview sizes to fit the
 * display. The surface callbacks own the Camera: surfaceCreated opens it and starts the preview,
 * surfaceChanged chooses sizes and resizes the view, and surfaceDestroyed stops and releases it.
 * Touches request autofocus. An integer capture state shared with the owning CameraActivity
 * decides what a finished focus does: in state 1 the activity is told to take the picture, and in
 * any other state the state returns to 0.
 */
package in.my365.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import in.my365.My365Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CameraPreview extends SurfaceView implements
		Camera.AutoFocusCallback, SurfaceHolder.Callback {

	/**
	 * Null until surfaceCreated opens a camera, and null again after release or clear.
	 */
	private Camera camera = null;
	CameraActivity activity = null;
	private boolean useFrontCamera = false;

	public CameraPreview(Activity context) {
		super(context);
		// The context must be a CameraActivity, since capture state and picture taking go through
		// it; any other Activity throws ClassCastException here.
		activity = (CameraActivity) context;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Turns a list already ordered by area in either direction into descending order by comparing
	 * only its first two entries. Null, empty and one-element lists are left alone, and equal
	 * areas in the first two entries also cause a reversal.
	 */
	private static void sortSizesDescending(
			List<Camera.Size> previewSizesDescending) {
		if (previewSizesDescending != null
				&& previewSizesDescending.size() > 1) {
			// reverse order if not sorted in descending order
			if (previewSizesDescending.get(0).width
					* previewSizesDescending.get(0).height <= previewSizesDescending
							.get(1).width
					* previewSizesDescending.get(1).height)
				Collections.reverse(previewSizesDescending);
		}
	}

	public final void requestAutoFocus() {
		// Any nonzero state ignores the request, so a focus already in progress is not restarted.
		if (activity.getCaptureState() == 0) {
			if (camera != null) {
				camera.cancelAutoFocus();
				// State 2 is set before autoFocus so further touches are ignored; onAutoFocus then
				// sees a state other than 1 and resets it to 0.
				activity.setCaptureState(2);
				try {
					camera.autoFocus(this);
				} catch (Exception e) {
					e.printStackTrace();
					// Resetting to 0 after a failed call lets later touches start a focus again.
					activity.setCaptureState(0);
				}
			}
		}
	}

	/**
	 * selects the front camera when the preview surface is created
	 */
	public final void setUseFrontCamera(boolean val) {
		useFrontCamera = val;
	}

	/**
	 * Also drops the reference, so the next surfaceCreated opens a fresh camera.
	 */
	public final void releaseCamera() {
		if (camera != null) {
			camera.release();
			if (this.camera != null) {
				this.camera = null;
			}
		}
	}

	/**
	 * Drops the reference without calling release, so the holder of the Camera must release it.
	 */
	public final void clearCamera() {
		this.camera = null;
	}

	public final Camera getCamera() {
		return camera;
	}

	public final boolean isUseFrontCamera() {
		return useFrontCamera;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {

		// Only state 1 leads to takePicture; any other state returns to 0.
		if (camera != null
				&& activity.getCaptureState() == 1) {

			// The delay runs on a new thread, so takePicture is not called on the UI thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public final void run() {
					try { // short delay before notifying the activity
						Thread.sleep(150);
					} catch (Exception e) {
					}

					activity.takePicture();
				}
			});
			thread.start();
		} else
			activity.setCaptureState(0);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			requestAutoFocus();
		}
		// Returning true consumes every touch, not only ACTION_DOWN.
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int w, int h) {
		if (this.camera != null) {
			this.camera.stopPreview();
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.set("orientation", "landscape");

			DisplayMetrics dm = My365Application.getDisplayMetrics(getContext());
			int displayWidth = dm.widthPixels, displayHeight = dm.heightPixels;
			// Accepted picture aspect ratios run from a quarter of the way between square and the
			// display ratio up to the display ratio; for 800x480 that is (320/4 + 480)/480 ≈ 1.167
			// to 800/480 ≈ 1.667.
			float minAspectExpected = (((float) displayWidth - displayHeight) / 4.0f + displayHeight) / displayHeight;
			float maxAspectExpected = (float) displayWidth / displayHeight;

			List<Camera.Size> supportedPictureSizes = parameters
					.getSupportedPictureSizes();
			List<Camera.Size> supportedPreviewSizes = parameters
					.getSupportedPreviewSizes();

			// This leaves picture sizes ascending, so the 600x600 pass below adds qualifying sizes
			// smallest first.
			if (supportedPictureSizes != null && supportedPictureSizes.size() > 1) {
				// reverse order if sorted in descending order
				if (supportedPictureSizes.get(0).width
						* supportedPictureSizes.get(0).height >= supportedPictureSizes
						.get(1).width
						* supportedPictureSizes.get(1).height)
					Collections.reverse(supportedPictureSizes);
			}

			sortSizesDescending(supportedPreviewSizes);

			// Prepare preferred list of sizes
			List<Camera.Size> preferredSizes = new ArrayList<Camera.Size>();

			// High priority: sizes of at least 600x600
			for (Camera.Size sz : supportedPictureSizes)
				if (sz.width >= 600 && sz.height >= 600)
					preferredSizes.add(sz);
			// The list is now descending, so the smaller sizes that follow are added largest
			// first.
			sortSizesDescending(supportedPictureSizes);

			// Low priority: the remaining sizes, descending
			for (Camera.Size sz : supportedPictureSizes)
				if (!(sz.width >= 600 && sz.height >= 600))
					preferredSizes.add(sz);

			boolean acceptableSizeFound = false, preferedPreviewSizeFound = false;
			// Takes the first picture size in preferred order whose ratio is in range. It pairs
			// that size with the largest preview size whose ratio is within 0.01 of it, because
			// the preview list is descending. For example, 1280x960 (1.333) fits an 800x480
			// display and pairs with the largest 4:3 preview.
			for (Camera.Size pictureSize : preferredSizes) {
				if ((float) pictureSize.width / pictureSize.height < minAspectExpected
						|| (float) pictureSize.width / pictureSize.height > maxAspectExpected)
					continue;
				for (Camera.Size previewSize : supportedPreviewSizes) {
					if (Math.abs((float) pictureSize.width / pictureSize.height - (float) previewSize.width
							/ previewSize.height) > 0.01)
						continue;
					acceptableSizeFound = true;
					parameters.setPictureSize(pictureSize.width,
							pictureSize.height);
					parameters.setPreviewSize(previewSize.width,
							previewSize.height);
					camera.setParameters(parameters);
					preferedPreviewSizeFound = true;
					break;
				}
				if (preferedPreviewSizeFound)
					break;
			}
			// If no pair matches, the largest picture and preview sizes are used even when their
			// ratios differ.
			if (!acceptableSizeFound) { // set largest sizes
				sortSizesDescending(supportedPictureSizes);
				parameters.setPictureSize(supportedPictureSizes.get(0).width,
						supportedPictureSizes.get(0).height);
				parameters.setPreviewSize(supportedPreviewSizes.get(0).width,
						supportedPreviewSizes.get(0).height);
				camera.setParameters(parameters);
			}

			// scale the preview to the display height, keeping its aspect ratio
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			// Integer math scales the width so the view is displayHeight tall at the preview's
			// ratio; a 640x480 preview on a 480-pixel-high display gives 640.
			layoutParams.width = camera.getParameters().getPreviewSize().width
					* displayHeight / camera.getParameters().getPreviewSize().height;
			layoutParams.height = displayHeight;
			setLayoutParams(layoutParams);

			camera.startPreview();
			// Focus starts only when the surface already has the computed size.
			if (w == layoutParams.width && h == layoutParams.height)
				requestAutoFocus();

		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			try {
				if (useFrontCamera)
					camera = android.hardware.Camera.open(1);
				else
					camera = android.hardware.Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				// Result code 91 reports that the camera could not be opened, and the activity
				// closes.
				activity.setResult(91);
				activity.finish();
			}
		}
		if (camera != null) {
			try {
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			} catch (IOException e) {
				// If the preview display can't be set, the camera is released and the field is
				// left null.
				releaseCamera();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			releaseCamera();
		}
	}
}
