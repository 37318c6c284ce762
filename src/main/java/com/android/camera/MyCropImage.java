package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import in.my365.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture of the intent's data Uri and, on save, writes its centre
 * square scaled to outputX x outputY to the "output" Uri in outputFormat (PNG or JPEG), then
 * returns RESULT_OK. Discard, or a picture that cannot be read or written, returns
 * RESULT_CANCELED.
 */
public class MyCropImage extends Activity implements View.OnClickListener {

	private Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		bitmap = load(getIntent().getData(), Math.max(getIntent().getIntExtra("outputX", 0), getIntent().getIntExtra("outputY", 0)));
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		boolean saved = view.getId() == R.id.crop_save && save();
		setResult(saved ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	/** Decodes the picture at the smallest power-of-two reduction that keeps it at least reqSize. */
	private Bitmap load(Uri uri, int reqSize) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= reqSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return decoded;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean save() {
		Uri output = getIntent().getParcelableExtra("output");
		int width = getIntent().getIntExtra("outputX", 0);
		int height = getIntent().getIntExtra("outputY", 0);
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap result = (width > 0 && height > 0) ? Bitmap.createScaledBitmap(square, width, height, true) : square;
		Bitmap.CompressFormat format = "JPEG".equalsIgnoreCase(getIntent().getStringExtra("outputFormat"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try {
			OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
					: getContentResolver().openOutputStream(output);
			try {
				return result.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
