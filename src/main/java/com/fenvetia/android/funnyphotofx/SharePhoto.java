/*
 * Shows, shares and cleans up an image passed in by Uri. PhotoLoadTask reads the intent extras on
 * the UI thread, then on a background thread finds the file path, reads its EXIF rotation,
 * computes a target size whose longer side is the requested resolution, and decodes a downsampled,
 * scaled and rotated bitmap that is shown when done. Sharing sends imageUri, first writing the
 * bitmap as a JPEG into the folder named by the "foldername" extra when the file is gone. On
 * destroy, an image not marked saved is deleted along with its media store entry.
 */
package com.fenvetia.android.funnyphotofx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class SharePhoto extends Activity {
	Bitmap scaledBitmap;
	Button saveButton;
	Button shareButton;
	ImageView previewImage;

	String mediaPath;
	int sdkVersion;
	/**
	 * Target length in pixels of the longer side; the screen width unless the "picresolution"
	 * extra gives another.
	 */
	int requestedResolution;
	int screenWidth;
	/**
	 * targetWidth and targetHeight are written by computeTargetSize and read by
	 * decodeScaledBitmap, so that order must hold.
	 */
	int targetWidth;
	int targetHeight;
	/**
	 * The save button only sets this flag; onDestroy reads it to decide whether the file behind
	 * imageUri is kept.
	 */
	public Boolean saved = false;
	Uri imageUri = null;
	private String savedFilePath = null;
	private AdView adView;
	private String folderName=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoshare_activity);

		DisplayMetrics metrics = new DisplayMetrics();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ficon.ttf");
		adView = (AdView) findViewById(R.id.adViewad);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		requestedResolution = screenWidth;		
		sdkVersion = Build.VERSION.SDK_INT;
		previewImage = (ImageView) findViewById(R.id.finalimg);
		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setTypeface(tf);
		shareButton = (Button) findViewById(R.id.share_btn);
		shareButton.setTypeface(tf);
		// The task is started after the screen width is known, since readIntentExtras uses it as
		// the default resolution.
		new PhotoLoadTask().execute();

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A missing Uri and a second press both give the "already saved" message.
				if (imageUri == null || saved) {

					Toast.makeText(getApplicationContext(),
							"Image already saved in SD card.",
							Toast.LENGTH_SHORT).show();

				} else {

					Toast.makeText(getApplicationContext(),
							"Image Saved successfully.", Toast.LENGTH_SHORT)
							.show();
					saved = true;

				}

			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				File f = new File(imageUri.getPath());

				// When the file behind the Uri no longer exists, the shown bitmap is written again
				// and imageUri is pointed at the new file.
				if (!f.exists()) {

					if (scaledBitmap == null)
						return;

					String path = saveBitmapToFolder(folderName, 100, scaledBitmap);
					if (path == null)
						return;

					File file = new File(path);
					// Builds a Uri such as file:/storage/.../folder/uuid.jpg from the written
					// path.
					imageUri = Uri.parse("file:" + file);

				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// The folder name is used as both the message body and the subject.
				shareIntent.putExtra("sms_body", folderName);
				shareIntent.setType("image/png");

				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						folderName);

				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(Intent.createChooser(shareIntent,
						"Share this image with..."));

			}
		});

	}

	public class PhotoLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set by the background step and read back in onPostExecute on the UI thread.
		 */
		ProgressDialog progressDialog;
		Boolean loaded;
		Float rotation;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(SharePhoto.this, "",
					"Loading...");
			progressDialog.setCancelable(false);
			// Runs on the UI thread before doInBackground, so imageUri and requestedResolution are
			// set when loadImage reads them.
			readIntentExtras();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);

		}

		protected Void loadImage(Void... params) {

			if (imageUri == null) {

				loaded = false;
				return null;
			}

			mediaPath = getRealPath(imageUri);

			// The extension check is case sensitive, so a path ending in .JPG is refused.
			if (mediaPath != null
					&& (mediaPath.endsWith(".png")
							|| mediaPath.endsWith(".jpg")
							|| mediaPath.endsWith(".jpeg") || mediaPath
								.endsWith(".bmp"))) {

				rotation = readExifRotation(mediaPath);
				// Must run before the decode, which reads the target size it stores.
				computeTargetSize(mediaPath, requestedResolution);

				scaledBitmap = decodeScaledBitmap(mediaPath, rotation);
				loaded = true;

			} else {

				loaded = false;

			}
			return null;
		}

		protected void showResult(Void result) {
			if (loaded) {

				// A missing bitmap, or one 5 px or less on a side, is reported and the screen
				// closes.
				if (scaledBitmap != null && scaledBitmap.getHeight() > 5
						&& scaledBitmap.getWidth() > 5) {
					
					previewImage.setImageBitmap(scaledBitmap);

				} else {

					Toast.makeText(getApplicationContext(),
							"Image Format not supported .", Toast.LENGTH_SHORT)
							.show();
					finish();

				}

			} else {

				Toast.makeText(getApplicationContext(),
						"Unsupported media file.", Toast.LENGTH_SHORT).show();
				finish();

			}
			// The dialog is dismissed on every path, including after finish().
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

	private void readIntentExtras() {

		Intent intent = getIntent();

		imageUri = intent.getData();
		requestedResolution = intent.getIntExtra("picresolution", screenWidth);
		folderName=intent.getStringExtra("foldername");
	}

	/* to get real media path from URI */
	private String getRealPath(Uri uri) {
		String path;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			path = uri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(ImageColumns.DATA);
			path = cursor.getString(idx);
			cursor.close();
		}
		return path;
	}

	/* to calculate exif rotation */
	private float readExifRotation(String mediaPath) {

		float rotation = 0.0f;

		try {
			ExifInterface exif = new ExifInterface(mediaPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only the three plain rotations map to angles; flipped orientations and unreadable
			// files give 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

				rotation = 180;

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;

			}
		} catch (IOException exc) {
			exc.printStackTrace();
		}

		return rotation;
	}

	// Computes target width & height of scaled bitmap
	private void computeTargetSize(String filePath, float requestedResolution) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		float aspectRatio = (float) opt.outWidth / (float) opt.outHeight;

		float width, height;
		if (aspectRatio > 1) {

			width = requestedResolution;
			height = width / aspectRatio;

		} else {

			height = requestedResolution;
			width = height * aspectRatio;

		}

		this.targetWidth = (int) width;
		this.targetHeight = (int) height;

	}

	/* decode scaled bitmap for target width & height */
	public Bitmap decodeScaledBitmap(String fileName, float rotation) {

		Bitmap bm = null;

		int width, height;
		int sampleSize;

		BitmapFactory.Options bfo;
		InputStream is;

		try {
			// decode image size
			
			bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = true;
			is = new FileInputStream(fileName);
			BitmapFactory.decodeStream(is, null, bfo);
			is.close();

			width = bfo.outWidth;
			height = bfo.outHeight;
			// Sample size starts at 1 and only doubles, so it is always a power of two.
			sampleSize = 1;

		} catch (IOException e) {
			return bm;
		}

		// Halve the size until it is near the target width; the decode is retried while the file can't be opened
		while (true) {

			// With width 4000 and target 1080: 2000 is above 1080, so width becomes 2000 and
			// sample 2; then 1000 is not above, so the file is decoded at sample 2.
			if (width / 2 <= targetWidth) {

				// Scales are taken from the sampled size, e.g. 1080/2000 and 810/1500, both 0.54;
				// an image already narrower than the target gets a scale above 1.
				float xScale = (float) targetWidth / width;
				float yScale = (float) targetHeight / height;

				bfo.inJustDecodeBounds = false;
				bfo.inDither = false;
				bfo.inSampleSize = sampleSize;
				bfo.inScaled = false;
				bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;

				try {
					is = new FileInputStream(fileName);
					bm = BitmapFactory.decodeStream(is, null, bfo);
					is.close();
					// Content that can't be decoded gives no bitmap; showResult reports it
					if (bm == null) {
						break;
					}

					Matrix mtx = new Matrix();
					mtx.postScale(xScale, yScale);
					// Rotation is applied after scaling, so 90 or 270 turns the 1080x810 example
					// into 810x1080.
					mtx.postRotate(rotation);

					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
							mtx, true);
					break;

				} catch (IOException e) {
					// After a failed open the loop halves again and retries with twice the sample
					// size.
					e.printStackTrace();
				}
			}

			width /= 2;
			height /= 2;
			sampleSize *= 2;

		}

		return bm;
	}

	@Override
	protected void onDestroy() {

		// Three cases: a saved image only frees the bitmap; no Uri likewise; otherwise the file at
		// imageUri is deleted and dropped from the gallery.
		if (saved) {

			if (scaledBitmap != null && !scaledBitmap.isRecycled()) {

				scaledBitmap.recycle();
				scaledBitmap = null;
				System.gc();

			}
			saved = false;
			imageUri = null;

		} else if (imageUri == null) {

			if (scaledBitmap != null && !scaledBitmap.isRecycled()) {

				scaledBitmap.recycle();
				scaledBitmap = null;
				System.gc();

			}
			saved = false;
			imageUri = null;

		} else {

			File f = new File(imageUri.getPath());

			if (f.exists())
				f.delete();

			// From API 19 the entry is removed through a media scan; up to API 18 a scan broadcast
			// for the deleted path is sent instead.
			if (sdkVersion > 18) {

				removeFromGallery(imageUri.getPath(), true);

			}

			if (sdkVersion <= 18) {

				try {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(imageUri.getPath())));
					sendBroadcast(intent);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onDestroy();

	}

	// SCAN FILE & REMOVE FROM GALLERY
	private void removeFromGallery(final String filePath,
			final boolean toDelete) {

		try {

			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { filePath },
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

							// The scan reports a content Uri for the path, and that media store
							// row is deleted when asked to.
							if (toDelete && uri != null) {

								getApplicationContext()
										.getContentResolver()
										.delete(uri, null,
												null);
							}

						}
					});

		} catch (Exception exception) {

			exception.printStackTrace();

		}

	}

	/* save file to local storage */
	private String saveBitmapToFolder(String folderName, int quality,
			Bitmap original) {

		String filePath = "";

		String folderPath = Environment.getExternalStorageDirectory()
				+ File.separator + folderName + File.separator;

		// The folder sits under the external storage root, and the name is a random UUID.
		new File (folderPath).mkdirs();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 5;

		String fileName = UUID.randomUUID().toString();
		filePath = folderPath + fileName + ".jpg";
		savedFilePath = filePath;

		File file = new File(filePath);

		boolean exists = file.exists();
		String[] scanPaths = null;

		try {
			if (exists) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}

			// Writes the bitmap as JPEG at the given quality through a buffer.
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			original.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			bos.close();

			// Set only after a full write, so a caught exception leaves it null.
			scanPaths = new String[] { file.toString() };

		} catch (NullPointerException npe) {

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only scan when the file was written
		if (scanPaths != null) {
			// Scanning lets the gallery index the new file; the callback does nothing.
			MediaScannerConnection.scanFile(this, scanPaths,
					null, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}
					});
		}

		// Returns null when writing failed, so that no missing file is shared.
		filePath = scanPaths != null ? savedFilePath : null;
		return filePath;

	}

}
