/*
 * Drives MainActivity, the home screen, under Robolectric with MediaProvider answering media store
 * queries. launch() registers that provider and starts whatever activity the manifest lists as
 * launcher, so each test goes through the real entry point. Buttons are pressed with performClick,
 * the requests they start for a result are read back from the shadow, and results are fed in with
 * receiveResult, after which the next started activity should be the effect screen.
 * effectIntentFor reuses that camera path for EffectActivityTest. Other tests cover the promo web
 * view, store links, ads, the exit dialog and saved state.
 */
package com.fenvetia.android.funnyphotofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The file that the camera is told to write. */
	private static final String CAMERA_FILE = ".*/Pictures/funnyphotofxapp/IMG_\\d{8}_\\d{6}\\.jpg";

	/**
	 * Stands in for the host's media store: a picture's Uri ends in its size, only images have a
	 * file path, and a scanned file gets a content Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call gets the same content Uri back, whatever the method.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// One row, with _data as the file path and _size taken from the Uri's last segment, so
			// .../media/0 reads as an empty picture and .../media/1234 as 1234 bytes.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_size" });
			// Only Uris with an /images/ segment get a path; .../cloud/5 gets null.
			String path = uri.getPath().contains("/images/") ? "/sdcard/DCIM/photo.jpg" : null;
			cursor.addRow(new Object[] { path, uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/** Starts the manifest's launcher activity as the launcher does, beside the media store. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() {
		// Registered before the activity is built, so its queries reach this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		// Class.forName on the launch intent's component makes the test build the class the
		// manifest declares rather than one named here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create, resume and visible,
			// as a real launch would.
			return (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			// A manifest naming a missing class fails the test at once.
			throw new AssertionError(e);
		}
	}

	/** Presses the button and returns the request it started for a result. */
	private static ShadowActivity.IntentForResult startedForResult(Activity activity, int buttonId) {
		click(activity, buttonId);
		// The request is also recorded as a plain start; popping it here lets later
		// getNextStartedActivity calls see only what the result starts.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Takes a picture with the camera and returns the intent that starts the effect screen. */
	static Intent effectIntentFor(Bitmap picture) throws IOException {
		MainActivity activity = launch().get();
		ShadowActivity.IntentForResult capture = startedForResult(activity, R.id.camerabtn);
		// RESULT_OK with no data, so MainActivity has to find the picture at the output file it
		// chose itself.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent effect = shadowOf(activity).getNextStartedActivity();
		// The picture must be in the named file before EffectActivity starts and decodes it.
		FileOutputStream out = new FileOutputStream(effect.getStringExtra("imagePath"));
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return effect;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void startShowsTheHomeScreen() {
		MainActivity activity = launch().get();
		assertEquals("FunnyPhotoFX", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		int[] labels = { R.id.starttxtview, R.id.viewtxtview, R.id.moretxtview, R.id.ratetxtview };
		String[] words = { "Gallery", "Camera", "More Apps", "Rate" };
		// Each of the four buttons needs an image, and the label at the same index must read the
		// word at that index.
		for (int i = 0; i < 4; i++) {
			assertNotNull(((ImageButton) activity.findViewById(activity.buttonIds[i])).getDrawable());
			assertEquals(words[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
		}
		WebView webView = activity.findViewById(R.id.webView);
		// With the default network the promo page at promoUrl is loaded.
		assertEquals(activity.promoUrl, shadowOf(webView).getLastLoadedUrl());
		// 60 % of the 320 px screen width, 192 px.
		assertEquals(320 * 60 / 100, webView.getLayoutParams().height);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The interstitial is loaded during launch, before any press.
		assertTrue(activity.interstitialAd.isLoaded());
	}

	@Test
	public void offlineHidesThePromo() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Cleared before launch, since the activity checks the network while starting.
		shadowOf(manager).setActiveNetworkInfo(null);
		WebView webView = launch().get().findViewById(R.id.webView);
		assertEquals(View.INVISIBLE, webView.getVisibility());
		// Hidden rather than removed, and nothing is loaded into it.
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void galleryPicksAPictureForTheEffectScreen() {
		MainActivity activity = launch().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = startedForResult(activity, R.id.gallerybtn);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 1 for the gallery; the camera uses 2.
		assertEquals(1, pick.requestCode);

		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1234")));
		Intent effect = shadow.getNextStartedActivity();
		assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/photo.jpg", effect.getStringExtra("imagePath"));

		// an empty picture, a Uri that no provider serves, one with no file path, and no Uri at all
		Uri[] refused = { Uri.parse("content://media/external/images/media/0"), Uri.parse("content://nobody/1"),
				Uri.parse("content://media/external/cloud/5"), null };
		for (Uri uri : refused) {
			// Reset each time so the latest toast comes from this case alone; a null next activity
			// shows nothing was started.
			ShadowToast.reset();
			shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
			// Lower case and without a full stop, unlike EffectActivity's message.
			assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
			assertNull(shadow.getNextStartedActivity());
		}
	}

	@Test
	public void cameraCapturesAPictureForTheEffectScreen() {
		MainActivity activity = launch().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult capture = startedForResult(activity, R.id.camerabtn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		// The camera is told where to write through EXTRA_OUTPUT.
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent effect = shadow.getNextStartedActivity();
		assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
		String path = effect.getStringExtra("imagePath");
		assertTrue(path, path.matches(CAMERA_FILE));
		// The file already exists when the result arrives, before anything writes a picture into
		// it.
		assertTrue(new File(path).exists());

		// A cancel has its own toast; any other non-OK code, such as RESULT_FIRST_USER, counts as
		// a failure.
		shadow.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
		shadow.receiveResult(capture.intent, Activity.RESULT_FIRST_USER, null);
		assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
		// Neither refusal started an activity.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void cameraResultReachesAHomeScreenRestoredFromSavedState() {
		ActivityController<MainActivity> controller = launch();
		ShadowActivity.IntentForResult capture = startedForResult(controller.get(), R.id.camerabtn);
		Bundle state = new Bundle();
		// State is saved while the camera request is still out.
		controller.saveInstanceState(state);

		// A fresh activity built from that bundle must still know the camera file, so the output
		// path has to be kept in saved state.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get();
		shadowOf(restored).receiveResult(capture.intent, Activity.RESULT_OK, null);
		String path = shadowOf(restored).getNextStartedActivity().getStringExtra("imagePath");
		assertTrue(path, path.matches(CAMERA_FILE));
	}

	@Test
	public void rateOpensTheStoreListing() {
		MainActivity activity = launch().get();
		click(activity, R.id.ratebtn);
		assertEquals("market://details?id=com.example.funnyphotofx",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsOpensAfterTheAdOrAtOnce() {
		MainActivity activity = launch().get();
		ShadowActivity shadow = shadowOf(activity);
		click(activity, R.id.morebtn);
		// The first press shows the ad instead of opening the store.
		assertNull(shadow.getNextStartedActivity());
		// with the ad on screen none is loaded, so a second press opens the store at once
		click(activity, R.id.morebtn);
		assertEquals("market://search?q=pub:ExamplePublisher", shadow.getNextStartedActivity().getDataString());

		// Running queued main-thread work opens the store a second time and leaves a new ad
		// loaded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pub:ExamplePublisher", shadow.getNextStartedActivity().getDataString());
		assertTrue(activity.interstitialAd.isLoaded());
	}

	@Test
	public void backKeyOpensTheExitDialog() {
		MainActivity activity = launch().get();
		// BACK opens the exit dialog instead of finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel only dismisses the dialog.
		dialog.findViewById(R.id.btncancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		// The get-app button opens a store page and leaves the dialog up.
		dialog.findViewById(R.id.btngetapp).performClick();
		assertEquals("market://details?id=com.example.valentinescard",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(dialog.isShowing());
		// Exit dismisses the dialog and finishes the activity.
		dialog.findViewById(R.id.btnexit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returnFromTheEffectScreenShowsTheInterstitialOnce() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		ShadowActivity.IntentForResult capture = startedForResult(activity, R.id.camerabtn);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

		// Returning from the effect screen shows the interstitial, so none is loaded until queued
		// work runs.
		controller.pause().resume();
		assertFalse(activity.interstitialAd.isLoaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.interstitialAd.isLoaded());
		// A second return doesn't show it again, so the loaded ad stays.
		controller.pause().resume();
		assertTrue(activity.interstitialAd.isLoaded());
	}

	@Test
	public void optionsMenuInflates() {
		MainActivity activity = launch().get();
		PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.header));
		// onCreateOptionsMenu accepts the menu but adds no items.
		assertTrue(activity.onCreateOptionsMenu(popup.getMenu()));
		assertEquals(0, popup.getMenu().size());
	}
}
