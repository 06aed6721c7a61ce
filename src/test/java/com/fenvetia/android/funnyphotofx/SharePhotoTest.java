/*
 * Exercises SharePhoto as EffectActivity's Done starts it, with a file Uri, a picresolution and a
 * folder name. photo() writes small JPEGs into that same external-storage folder, and start() runs
 * the main looper until the preview is set or the activity is finishing. The tests cover preview
 * size and EXIF rotation, refused input, what saving and leaving do to the file, and the share
 * chooser.
 */
package com.fenvetia.android.funnyphotofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {

	/**
	 * The folder Done writes to, named after the app.
	 */
	private static final File FOLDER = new File(Environment.getExternalStorageDirectory(), "FunnyPhotoFX");

	/** Writes a 60x40 JPEG, as the effect screen's Done writes its stage. */
	private static File photo(String name) throws Exception {
		// The folder may not exist yet, so it is made before the first write.
		FOLDER.mkdirs();
		File file = new File(FOLDER, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/** Starts the screen as Done does and waits for PhotoLoadTask to show its result. */
	private static ActivityController<SharePhoto> start(Uri uri, int resolution) throws Exception {
		Intent intent = new Intent().setData(uri).putExtra("picresolution", resolution)
				.putExtra("foldername", FOLDER.getName());
		ActivityController<SharePhoto> controller = Robolectric.buildActivity(SharePhoto.class, intent).setup();
		SharePhoto activity = controller.get();
		// Each round sleeps 10 ms and runs queued main-thread work, for at most 500 rounds, about
		// 5 s, ending once a preview is shown or the activity is finishing.
		for (int i = 0; i < 500 && activity.previewImage.getDrawable() == null && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	@Test
	public void previewShowsTheImageRotatedAndScaledUnderTheBanner() throws Exception {
		File file = photo("turned.jpg");
		ExifInterface exif = new ExifInterface(file.getPath());
		// ROTATE_90 makes the 60 x 40 picture stand as 40 x 60.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		SharePhoto activity = start(Uri.fromFile(file), 30).get();
		Bitmap shown = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
		// Scaled so the longer side equals the resolution 30: 40 × 30 / 60 = 20 wide.
		assertEquals(20, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertNotNull(activity.findViewById(R.id.adViewad).getBackground());
	}

	@Test
	public void unsupportedInputFinishesWithAToast() throws Exception {
		File broken = new File(FOLDER, "broken.jpg");
		FileOutputStream out = new FileOutputStream(broken);
		// Bytes that no image decoder reads.
		out.write("not a picture".getBytes());
		out.close();
		// photo.gif is a real JPEG with a .gif name and gets the first message, as does a null
		// Uri; a resolution of 4 and an undecodable .jpg get the second.
		Object[][] cases = { { Uri.fromFile(photo("photo.gif")), 30, "Unsupported media file." },
				{ null, 30, "Unsupported media file." },
				{ Uri.fromFile(photo("tiny.jpg")), 4, "Image Format not supported ." },
				{ Uri.fromFile(broken), 30, "Image Format not supported ." } };
		for (Object[] c : cases) {
			SharePhoto activity = start((Uri) c[0], (Integer) c[1]).get();
			// Each case finishes the activity and shows its own toast.
			assertTrue(activity.isFinishing());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void saveKeepsTheFileAndLeavingUnsavedDeletesIt() throws Exception {
		File kept = photo("kept.jpg");
		ActivityController<SharePhoto> controller = start(Uri.fromFile(kept), 30);
		controller.get().saveButton.performClick();
		assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
		// The second press only reports that the file is already saved.
		controller.get().saveButton.performClick();
		assertEquals("Image already saved in SD card.", ShadowToast.getTextOfLatestToast());
		// A saved file survives the activity's end.
		controller.pause().stop().destroy();
		assertTrue(kept.exists());

		File dropped = photo("dropped.jpg");
		// Leaving without saving deletes the file and passes its path to the media scanner.
		start(Uri.fromFile(dropped), 30).pause().stop().destroy();
		assertFalse(dropped.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dropped.getPath()));
	}

	@Test
	public void shareOpensAChooserAndRewritesAMissingFile() throws Exception {
		File file = photo("shared.jpg");
		SharePhoto activity = start(Uri.fromFile(file), 30).get();
		activity.shareButton.performClick();
		// The started intent is a chooser, with the send intent inside it under EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// It streams the file Uri it was given, with the app name as subject.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("FunnyPhotoFX", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// With the file gone, share writes the picture again under a new name in the same folder.
		file.delete();
		activity.shareButton.performClick();
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri rewritten = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotEquals(Uri.fromFile(file), rewritten);
		File written = new File(rewritten.getPath());
		assertTrue(written.exists());
		assertEquals(FOLDER.getName(), written.getParentFile().getName());
	}
}
