/*
 * Tests BlurFilter, NetworkUtils and ImageTouchView on their own, without an activity. The touch
 * tests build MotionEvents by hand: event() makes one pointer per x, y pair, and fingers() puts
 * two pointers symmetric about (100, 100) at a given angle and half-distance, so a change of
 * spread or angle between events acts as a pinch or a turn. squareView() clears EffectActivity's
 * static images first, so the view draws only the red square and red() can compare pixels with
 * exact red.
 */
package com.fenvetia.android.funnyphotofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void blurFilterFitsToMaxSizeAndBlurs() {
		BlurFilter filter = new BlurFilter(context);
		Bitmap large = filter.scaleBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		// 800 x 600 comes out 400 x 300, keeping the aspect.
		assertEquals(400, large.getWidth());
		assertEquals(300, large.getHeight());
		// A 200 x 100 bitmap comes out 200 high.
		assertEquals(200, filter.scaleBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)).getHeight());

		Bitmap halves = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.BLACK);
		for (int x = 50; x < 100; x++) {
			for (int y = 0; y < 20; y++) {
				halves.setPixel(x, y, Color.WHITE);
			}
		}
		Bitmap blurred = filter.blurBitmap(halves, false);
		assertEquals(100, blurred.getWidth());
		// Far from the boundary the colours stay exact, while x 49 beside it lands between black
		// and white.
		assertEquals(Color.BLACK, blurred.getPixel(0, 10));
		assertEquals(Color.WHITE, blurred.getPixel(99, 10));
		int edge = Color.red(blurred.getPixel(49, 10));
		assertTrue("edge " + edge, edge > 80 && edge < 175);
	}

	@Test
	public void networkCountsOnlyWhenActiveAvailableAndConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState connected = NetworkInfo.DetailedState.CONNECTED;
		int wifi = ConnectivityManager.TYPE_WIFI;
		// newInstance takes state, type, subtype, available and connected; only this first case
		// has both flags true.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected, wifi, 0, true, true));
		assertTrue(NetworkUtils.isNetworkAvailable(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected, wifi, 0, false, true));
		assertFalse(NetworkUtils.isNetworkAvailable(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, wifi, 0, true, false));
		assertFalse(NetworkUtils.isNetworkAvailable(context));
		// No active network at all also counts as unavailable.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isNetworkAvailable(context));
	}

	/** An event with one pointer for each x, y pair, the pointer ids counting from 0. */
	private static MotionEvent event(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The arguments after the coords are meta state, buttons, x and y precision, device, edge
		// flags, source and flags, all 0 except the precisions of 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers 20 px apart about (100, 100), turned by the given degrees. */
	private static MotionEvent fingers(int action, double degrees, float half) {
		float dx = (float) (half * Math.cos(Math.toRadians(degrees)));
		float dy = (float) (half * Math.sin(Math.toRadians(degrees)));
		// With half 10 and 0 degrees the fingers sit at (90, 100) and (110, 100).
		return event(action, 100 - dx, 100 - dy, 100 + dx, 100 + dy);
	}

	private static boolean red(ImageTouchView view, int x, int y) {
		Bitmap stage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(stage));
		return stage.getPixel(x, y) == Color.RED;
	}

	/** A 20 px red square in the middle of a 200 px frame. */
	private ImageTouchView squareView() {
		// These are static, so earlier EffectActivity tests could leave a background and frame
		// that would cover the square.
		EffectActivity.blurredImage = null;
		EffectActivity.frameImage = null;
		EffectActivity.frameFlag = false;
		Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		// The 20 px square centred in the 200 px bounds covers 90 to 110 on each axis.
		ImageTouchView view = new ImageTouchView(context, square, new RectF(0, 0, 200, 200));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 90, 100));
		// Pointer index 1 goes down, packed into the action's pointer-index bits; with pointer 0
		// at (90, 100) the pair starts 20 px apart.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 10));
		return view;
	}

	@Test
	public void twoFingersScaleAndRotateThePicture() {
		ImageTouchView view = squareView();
		// x 86 is outside the 90 to 110 square.
		assertFalse(red(view, 86, 100));
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 15));
		// The spread grows from 20 through 30 to 40 px, doubling the square to 40 px, from 80 to
		// 120, so x 86 turns red.
		view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 20));
		assertTrue(red(view, 86, 100));

		view = squareView();
		assertTrue(red(view, 91, 91));
		assertFalse(red(view, 100, 88));
		// Four 15 degree steps turn the fingers by 60 degrees without changing their spread.
		for (int degrees = 15; degrees <= 60; degrees += 15) {
			view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, degrees, 10));
		}
		// The turn swings a corner up over (100, 88), above the unturned top edge at 90, and
		// uncovers (91, 91) near the old corner.
		assertFalse(red(view, 91, 91));
		assertTrue(red(view, 100, 88));
	}
}
