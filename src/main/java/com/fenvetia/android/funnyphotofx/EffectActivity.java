/*
 * Builds the effect screen from a picture path. onCreate decodes the picture near the stage's
 * size, blurs a copy for the background and makes one button per filter name, then showFrame puts
 * a new ImageTouchView on the square stage. The static blurredImage, frameImage and frameFlag are
 * assigned before each view is built, so the view draws with the current background and frame.
 * Filter buttons swap the view's bitmap for a recoloured copy, and the frame buttons rebuild the
 * view with the filter index kept. Done renders the view into a JPEG and starts SharePhoto on that
 * file.
 */
package com.fenvetia.android.funnyphotofx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Effect screen. The picture at the "imagePath" extra is shown in a frame over a blurred copy of
 * itself: ImageTouchView draws blurredImage behind the picture, clips the picture to the frame (to
 * a circle when frameFlag is set) and draws frameImage over it. Filters recolour the picture, and
 * Done hands the composed stage to SharePhoto.
 */
public class EffectActivity extends Activity implements FilterNames, OnClickListener {

	/**
	 * Static, so they outlive this activity and reach ImageTouchView without being passed; each
	 * new EffectActivity replaces them, and PartsTest clears them to null to draw without
	 * background or frame.
	 */
	public static Bitmap blurredImage, frameImage;
	/**
	 * True for the round frame; showFrame sets it before building the view.
	 */
	public static boolean frameFlag;

	// Both frame overlays keep this share of their side as a border around the transparent inside.
	static final float FRAME_BORDER = 0.1f;

	FrameLayout stage;
	ImageTouchView touchView;
	Bitmap picture;
	/**
	 * Screen width in pixels and the side of the square stage; 320 under the tests' default
	 * display.
	 */
	int stageSize;
	/**
	 * Index into filterNames of the filter in use, 0 being Normal; showFrame reads it, so a frame
	 * change keeps the filter.
	 */
	int filterIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_activity);

		// The stage is square, the screen's width on each side.
		stageSize = getWindowManager().getDefaultDisplay().getWidth();
		stage = (FrameLayout) findViewById(R.id.stage);
		stage.getLayoutParams().height = stageSize;

		picture = decodePicture(getIntent().getStringExtra("imagePath"));
		// A missing extra or an undecodable file leaves picture null; the return stops onCreate
		// before anything uses it.
		if (picture == null) {
			Toast.makeText(getApplicationContext(), "Unsupported media file.",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The blur is stretched to a stageSize square whatever the picture's shape, and it has to
		// exist before showFrame builds the first view.
		blurredImage = Bitmap.createScaledBitmap(
				new BlurFilter(this).blurBitmap(picture, true), stageSize, stageSize, true);

		LinearLayout filterRow = (LinearLayout) findViewById(R.id.filterrow);
		// Each button carries its index as a tag, which onClick reads back in its default branch,
		// since these buttons get no id.
		for (int i = 0; i < filterNames.length; i++) {
			Button button = new Button(this);
			button.setText(filterNames[i]);
			button.setTag(i);
			button.setOnClickListener(this);
			filterRow.addView(button);
		}
		findViewById(R.id.squarebtn).setOnClickListener(this);
		findViewById(R.id.roundbtn).setOnClickListener(this);
		findViewById(R.id.donebtn).setOnClickListener(this);

		// Starts on the square frame and, with filterIndex 0, the unfiltered picture.
		showFrame(false);
	}

	// Decodes the picture, halved while it stays at least the stage's size; null when it can't be.
	private Bitmap decodePicture(String path) {
		// The first pass reads only the size, so the sample size is chosen before any pixels are
		// decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// sampleSize doubles while the longer side divided by the next power of two is still at
		// least stageSize. For a 1300 px side and a 320 px stage, 1300 / 2 = 650 and 1300 / 4 =
		// 325 pass, 1300 / 8 = 162 fails, so sampleSize is 4 and about 325 px comes out, not below
		// the stage unless the source already is.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= stageSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// Returns null when the file can't be decoded, which onCreate turns into a toast and
		// finish.
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View view) {
		// Frame and Done buttons have layout ids; filter buttons are made in code without one and
		// so reach the default branch.
		switch (view.getId()) {
		case R.id.squarebtn:
			showFrame(false);
			break;
		case R.id.roundbtn:
			showFrame(true);
			break;
		case R.id.donebtn:
			sharePhoto();
			break;
		default:
			// a filter button, tagged with its index in filterNames
			filterIndex = (Integer) view.getTag();
			touchView.setBitmap(applyFilter(filterIndex));
		}
	}

	// Puts the square or the round frame on the stage, with a new ImageTouchView for the picture in
	// the filter in use.
	void showFrame(boolean round) {
		// Both statics are set before the new view is made, so it starts with the frame chosen
		// here.
		frameFlag = round;
		Bitmap overlay = BitmapFactory.decodeResource(getResources(),
				round ? R.drawable.frame_round : R.drawable.frame_square);
		frameImage = Bitmap.createScaledBitmap(overlay, stageSize, stageSize, true);

		// The border is a tenth of the side: 32 px on a 320 px stage, giving the picture bounds
		// from 32 to 288.
		float border = stageSize * FRAME_BORDER;
		RectF bounds = new RectF(border, border, stageSize - border, stageSize - border);
		// The old view is dropped, so any drag, zoom or turn made on it is lost; only the filter
		// survives.
		stage.removeAllViews();
		touchView = new ImageTouchView(this, applyFilter(filterIndex), bounds);
		stage.addView(touchView);
	}

	// Normal (index 0) gives the picture as it is; every other filter draws it through its colour
	// matrix.
	Bitmap applyFilter(int index) {
		// Normal hands back the picture itself, not a copy.
		if (index == 0) {
			return picture;
		}
		// A same-size copy drawn through the colour filter; the source picture stays unchanged for
		// later filters.
		Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix(index)));
		new Canvas(result).drawBitmap(picture, 0, 0, paint);
		return result;
	}

	// The colour effect of each name in filterNames after Normal.
	private static ColorMatrix filterMatrix(int index) {
		// The matrix starts as identity, so an index outside 1 to 10 leaves colours as they are.
		ColorMatrix matrix = new ColorMatrix();
		switch (index) {
		case 1: // Sepia
			matrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
					0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
			break;
		case 2: // Polaroid
			matrix.set(new float[] { 1.438f, -0.062f, -0.062f, 0, -8, -0.122f, 1.378f, -0.122f, 0,
					13, -0.016f, -0.016f, 1.483f, 0, -5, 0, 0, 0, 1, 0 });
			break;
		case 3: // Charm: warmer
			matrix.setScale(1.2f, 1.05f, 0.8f, 1);
			break;
		case 4: // Swap: red and blue swapped
			matrix.set(new float[] { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
			break;
		case 5: // Hue: turned half way round the colour wheel
			matrix.set(new float[] { -0.574f, 1.43f, 0.144f, 0, 0, 0.426f, 0.43f, 0.144f, 0, 0,
					0.426f, 1.43f, -0.856f, 0, 0, 0, 0, 0, 1, 0 });
			break;
		case 6: // GrayScale
			matrix.setSaturation(0);
			break;
		case 7: // Shine: brighter
			// Adds 50 to each channel: 200 becomes 250, and 230 is clipped to 255.
			matrix = linear(1, 50);
			break;
		case 8: // Contrast: stretched about the middle grey
			// The offset is 128 − 192 = −64, so 128 stays 128, 200 becomes 236 and 40 becomes −4,
			// clipped to 0.
			matrix = linear(1.5f, 128 - 128 * 1.5f);
			break;
		case 9: // PopArt: stronger saturation
			matrix.setSaturation(2);
			break;
		case 10: // BW: grey pushed to black or white by a steep threshold
			matrix.setSaturation(0);
			// After greying, scale 20 with offset 128 − 2560 = −2432 keeps 128 at 128 but sends
			// 134 to 248 and 122 to 8, so only greys within about 6 of the middle end between
			// black and white.
			matrix.postConcat(linear(20, 128 - 128 * 20));
			break;
		}
		return matrix;
	}

	// Each colour channel times scale, plus offset.
	private static ColorMatrix linear(float scale, float offset) {
		// Rows are red, green, blue and alpha, each with scale on the diagonal and offset in the
		// fifth column; the alpha row passes alpha through unchanged.
		return new ColorMatrix(new float[] { scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0,
				scale, 0, offset, 0, 0, 0, 1, 0 });
	}

	// Draws the stage (blurred background, framed picture, frame) into a JPEG file in the app's
	// folder and hands that file to SharePhoto.
	private void sharePhoto() {
		// Drawing the view alone is enough, since the view draws background, framed picture and
		// overlay itself.
		Bitmap composed = Bitmap.createBitmap(stageSize, stageSize, Bitmap.Config.ARGB_8888);
		touchView.draw(new Canvas(composed));

		// the folder SharePhoto.saveBitmapToFolder writes to for this name
		String folderName = getString(R.string.app_name);
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		// If the folder can't be made, opening the stream throws and the catch returns before
		// SharePhoto is started.
		folder.mkdirs();
		// The millisecond timestamp keeps file names apart between presses.
		File file = new File(folder, "FX_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100, the highest JPEG setting.
			composed.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Reached only after the file is fully written and closed.
		Intent intent = new Intent(EffectActivity.this, SharePhoto.class);
		intent.setData(Uri.fromFile(file));
		// The stage side, 320 in the tests.
		intent.putExtra("picresolution", stageSize);
		// SharePhoto uses this name for the folder it saves to or rewrites a missing file in.
		intent.putExtra("foldername", folderName);
		startActivity(intent);
	}
}
