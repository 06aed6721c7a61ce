/*
 * Runs the effect screen under Robolectric on a striped 320 px picture that reaches it through
 * MainActivity's camera path, then checks the drawn stage pixel by pixel. The stripes alternate
 * every 8 px, so stripe x / 8 is reddish when even and bluish when odd, and a pixel's colour shows
 * where the picture sits. stage() renders the stage's only child, the ImageTouchView, as the user
 * sees it, and assertNear leaves room for JPEG and blur rounding.
 */
package com.fenvetia.android.funnyphotofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

	/**
	 * Stripe colours; Swap turns one exactly into the other, since it exchanges red and blue.
	 */
	static final int REDDISH = Color.rgb(200, 60, 60), BLUISH = Color.rgb(60, 60, 200);

	/** Starts the effect screen on a 320 px picture of 8 px wide reddish and bluish stripes. */
	private static EffectActivity start() throws Exception {
		Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 320; y++) {
				picture.setPixel(x, y, x / 8 % 2 == 0 ? REDDISH : BLUISH);
			}
		}
		// The picture is written to the camera file MainActivity named, so EffectActivity decodes
		// it from the imagePath extra.
		Intent intent = MainActivityTest.effectIntentFor(picture);
		return Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
	}

	/** The stage as the user sees it: blurred background, framed picture, frame. */
	private static Bitmap stage(EffectActivity activity) {
		// 320 matches the stage side under the default test display.
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		activity.stage.getChildAt(0).draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void press(EffectActivity activity, String filter) {
		LinearLayout row = activity.findViewById(R.id.filterrow);
		for (int i = 0; i < row.getChildCount(); i++) {
			// Every button whose text matches is clicked, which is one button as long as filter
			// names are distinct.
			if (((Button) row.getChildAt(i)).getText().equals(filter)) {
				row.getChildAt(i).performClick();
			}
		}
	}

	private static void assertNear(int expected, int actual) {
		// Each colour channel must be within 23 of the expected value; alpha is not compared.
		assertTrue(String.format("expected %08x, was %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 24
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}

	@Test
	public void picturesShowsFramedOverItsBlurAndOneFingerDragsIt() throws Exception {
		EffectActivity activity = start();
		Bitmap stage = stage(activity);
		// (4, 4) lies inside the 32 px border, so it shows the square overlay rather than the
		// picture.
		assertNear(Color.rgb(255, 111, 0), stage.getPixel(4, 4));
		// 164 / 8 = 20 and 172 / 8 = 21, so the picture first sits at its own scale and place.
		assertNear(REDDISH, stage.getPixel(164, 160));
		assertNear(BLUISH, stage.getPixel(172, 160));
		// the stripes blur into one purple
		assertNear(Color.rgb(130, 60, 130), EffectActivity.blurredImage.getPixel(160, 160));

		ImageTouchView view = (ImageTouchView) activity.stage.getChildAt(0);
		long time = SystemClock.uptimeMillis();
		// One down and two moves with a single pointer, ending 12 px right of the start.
		float[][] moves = { { 100, 100 }, { 104, 100 }, { 112, 100 } };
		for (int i = 0; i < moves.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, moves[i][0], moves[i][1], 0));
		}
		// After the drag x 164 shows picture x 152, stripe 19, which is bluish.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 112, 100, 0));
		assertNear(BLUISH, stage(activity).getPixel(164, 160));
	}

	@Test
	public void eachFilterRecoloursAndNormalRestores() throws Exception {
		EffectActivity activity = start();
		// Collects, per filter, the colours at a reddish pixel (4, 4) and a bluish pixel (12, 4).
		Set<String> looks = new HashSet<>();
		for (String name : FilterNames.filterNames) {
			press(activity, name);
			// getBitmap is the filtered picture in its own coordinates, not the framed stage.
			Bitmap shown = activity.touchView.getBitmap();
			looks.add(shown.getPixel(4, 4) + " " + shown.getPixel(12, 4));
		}
		// Equal size means no two filters, Normal included, gave the same pair of colours.
		assertEquals(FilterNames.filterNames.length, looks.size());

		press(activity, "Swap");
		// Swap turns (200, 60, 60) into (60, 60, 200).
		assertNear(BLUISH, activity.touchView.getBitmap().getPixel(4, 4));
		press(activity, "Normal");
		// Normal gives back the untouched picture, so Swap's effect is gone.
		assertNear(REDDISH, activity.touchView.getBitmap().getPixel(4, 4));
	}

	@Test
	public void roundFrameClipsToACircleAndKeepsTheFilter() throws Exception {
		EffectActivity activity = start();
		press(activity, "Swap");
		// Swap is pressed before the frame changes, so (164, 160) below shows the filter carried
		// into the rebuilt view.
		activity.findViewById(R.id.roundbtn).performClick();
		assertTrue(EffectActivity.frameFlag);
		Bitmap stage = stage(activity);
		// outside the ring the corner shows the blurred background, not the picture
		assertEquals(EffectActivity.blurredImage.getPixel(4, 4), stage.getPixel(4, 4));
		// (160, 10) is inside the top border, on the ring.
		assertNear(Color.rgb(0, 137, 123), stage.getPixel(160, 10));
		assertNear(BLUISH, stage.getPixel(164, 160));

		activity.findViewById(R.id.squarebtn).performClick();
		// Back on the square frame, the corner shows the overlay again.
		assertNear(Color.rgb(255, 111, 0), stage(activity).getPixel(4, 4));
	}

	@Test
	public void doneWritesTheStageAndStartsSharePhoto() throws Exception {
		EffectActivity activity = start();
		// Done writes the file and starts SharePhoto in the click itself, so the start is already
		// recorded.
		activity.findViewById(R.id.donebtn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
		assertEquals(320, share.getIntExtra("picresolution", 0));
		assertEquals("FunnyPhotoFX", share.getStringExtra("foldername"));
		Uri uri = share.getData();
		assertEquals("file", uri.getScheme());
		// The file sits in a folder named after the app, under external storage.
		assertEquals("FunnyPhotoFX", new File(uri.getPath()).getParentFile().getName());

		Bitmap written = BitmapFactory.decodeFile(uri.getPath());
		// The written JPEG is the stage: stageSize wide, with the same border and picture pixels.
		assertEquals(320, written.getWidth());
		assertNear(Color.rgb(255, 111, 0), written.getPixel(4, 4));
		assertNear(REDDISH, written.getPixel(164, 160));
	}

	@Test
	public void undecodablePathFinishesWithAToast() throws Exception {
		// Only the extra is set, and the path names no file, so decodePicture returns null.
		Intent intent = new Intent().putExtra("imagePath", "/nowhere/photo.jpg");
		EffectActivity activity = Robolectric.buildActivity(EffectActivity.class, intent).setup().get();
		// onCreate finished the activity before building any view.
		assertTrue(activity.isFinishing());
		assertEquals("Unsupported media file.", ShadowToast.getTextOfLatestToast());
	}
}
