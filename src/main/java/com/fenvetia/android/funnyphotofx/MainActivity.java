/*
 * Runs the home screen: four image buttons start a gallery pick, a camera capture, a store rating
 * page or a store search, and the back key opens an exit dialog. A picked or captured image
 * becomes a filesystem path, kept in the static imagePath and sent as the "imagePath" extra to
 * EffectActivity. Launching that screen sets adPending, so the next onResume tries once to show
 * the interstitial, whose onAdClosed listener loads the next ad. The camera output Uri is chosen
 * before capture and saved in the instance state, because the request 2 result is read from it.
 */
package com.fenvetia.android.funnyphotofx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements OnClickListener {

	public static int selectedSource = 0;
	protected static Uri lastImageUri = null;
	/**
	 * Written by onActivityResult for both sources and also passed along as an extra when the
	 * gallery picker is started.
	 */
	public static String imagePath;

	/**
	 * Loaded once in onCreate; after each show, the onAdClosed listener attached at that point
	 * requests the next ad, so isLoaded can pass again later.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Filled by setupButtons in the same order as buttonIds, so both arrays must keep the same
	 * length; an extra id would index past this array.
	 */
	ImageButton menuButtons[] = new ImageButton[4];
	TextView startText,viewText,rateText,moreText;
	WebView webView = null;

	private Uri cameraOutputUri;

	int buttonIds[] = { R.id.gallerybtn, R.id.camerabtn, R.id.morebtn,
			R.id.ratebtn };
	
	
	/**
	 * Set true only after EffectActivity is started and cleared in onResume, so each trip to the
	 * effect screen yields at most one ad attempt.
	 */
	Boolean adPending = false;
	
	
	public String promoUrl = "http://apps.promo-site.example/apppromo.html";




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the capture target so a camera result that arrives after the activity was
			// recreated can still find the file path.
			cameraOutputUri = savedInstanceState.getParcelable("cameraOutputUri");
		}
		setContentView(R.layout.main_activity);
		setupButtons();

		// New start app
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

		// Applying font as typeface
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");

		TextView headerText = (TextView) findViewById(R.id.header);
		headerText.setTypeface(tf);
		startText = (TextView)findViewById(R.id.starttxtview);
		viewText = (TextView)findViewById(R.id.viewtxtview);
		rateText = (TextView)findViewById(R.id.ratetxtview);
		moreText = (TextView)findViewById(R.id.moretxtview);
		startText.setTypeface(tf);
		viewText.setTypeface(tf);
		rateText.setTypeface(tf);
		moreText.setTypeface(tf);
	
		setupWebView();



		// Prepare the Interstitial Ad
		adPending = false;
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_intertestial_id));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// start up splash
		StartAppAd.showSplash(this, savedInstanceState);

		// Set the interstitial ad listener
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		AdPreloader adPreloader = new AdPreloader(MainActivity.this);
		adPreloader.preload();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate restores it, for a camera result that arrives after the process was killed
		outState.putParcelable("cameraOutputUri", cameraOutputUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// After returning from the effect screen, show the interstitial ad
		if (adPending) {
		
			
				// If the ad is not ready yet, nothing is shown and adPending is still cleared
				// below, so this return gets no second try.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();

					// Reload the interstitial ad from the listener
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
								
							// Load the next interstitial ad.
							AdRequest adRequest = new AdRequest.Builder()
									.build();
							interstitialAd.loadAd(adRequest);	

						}
					});
				}	
			

			adPending = false;
		}
		
	
	}

	@Override
	public void onBackPressed() {
		// The exit dialog is built and shown, then the default back handling runs.
		showExitDialog();
		super.onBackPressed();
	}

	public void setupButtons() {
		// Looks up each id and routes every click to this activity's onClick, which switches on
		// the view id.
		for (int i = 0; i < buttonIds.length; i++) {
			menuButtons[i] = (ImageButton) findViewById(buttonIds[i]);
			menuButtons[i].setOnClickListener(this);
		}
	}

	public void openOption(int sourceType) {
		startImageIntent(sourceType);
	}

	/* Start gallery or camera app */

	public void startImageIntent(int sourceType) {

		// Source 0 opens the picker with request code 1, source 1 the camera with request code 2;
		// any other value starts nothing.
		if (sourceType == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra("imagePath", imagePath);
			startActivityForResult(intent, 1);

		} else if (sourceType == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The Uri is kept in the field because the camera writes the picture there and the
			// request 2 branch reads the path back from it.
			cameraOutputUri = createOutputUri(1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			break;
		}
		// Returns false for every key, after the back key has opened the exit dialog.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Gallery result: only a successful pick with a returned intent gets here.
		if (requestCode == 1 && resultCode == RESULT_OK
				&& imageReturnedIntent != null) {

				Uri selectedImage = imageReturnedIntent.getData();
				int fileSize = 0;
				try {
					if (selectedImage != null) {
						// A query with no cursor or no size column throws inside getFileSize, and
						// the catch below turns that into the same toast as a zero size.
						fileSize = getFileSize(selectedImage);
					}
				} catch (Exception e) {
					
					Toast.makeText(MainActivity.this,
							"unsupported media file", Toast.LENGTH_SHORT).show();
					return;
				}

				if (selectedImage == null || fileSize == 0) {
					Toast.makeText(MainActivity.this, "unsupported media file",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				imagePath = null;
				if (cursor != null) {
					// The path is taken from the DATA column of the first row.
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imagePath = cursor.getString(columnIndex);
					cursor.close();
				}

				// A picture with no file path, or no cursor, is refused like a zero size.
				if (imagePath == null) {
					Toast.makeText(MainActivity.this, "unsupported media file",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Logs the resolved path at error level under the tag "path".
				Log.e("path", imagePath);
				Intent i = new Intent(MainActivity.this, EffectActivity.class);
				i.putExtra("imagePath", imagePath);
				startActivity(i);

				// Set after startActivity, so the onResume that follows the user's return from the
				// effect screen shows the ad.
				adPending = true;

		}

		if (requestCode == 2) {

			if (resultCode == RESULT_OK) {

				// The file Uri was made from a real file, so getPath gives its filesystem path, a
				// name like IMG_ plus a yyyyMMdd_HHmmss stamp and .jpg.
				imagePath = cameraOutputUri.getPath();

				Intent i = new Intent(MainActivity.this, EffectActivity.class);
				i.putExtra("imagePath", imagePath);
				startActivity(i);
				adPending = true;

			} else if (resultCode == RESULT_CANCELED) {

				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();

			} else {
				// failed to capture image
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	public void showExitDialog() {
		// Cancel only closes the dialog, exit also finishes this activity, and the third button
		// opens another app's store page while the dialog stays up.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ui_dialog);
		dialog.show();

		Button btncanc = (Button) dialog.findViewById(R.id.btncancel);
		Button btnexit = (Button) dialog.findViewById(R.id.btnexit);
		Button btnGetapp = (Button) dialog.findViewById(R.id.btngetapp);

		btncanc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();

			}

		});

		btnexit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				MainActivity.this.finish();

			}
		});
		btnGetapp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openOtherApp();
			}
		});

	}

	// Create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// Creates Output file uri for saving media from camera
	public Uri createOutputUri(int fileType) {
		return Uri.fromFile(createImageFile(fileType));
	}

	// create a file name
	@SuppressLint("SimpleDateFormat")
	private static File createImageFile(int fileType) {

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"/funnyphotofxapp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// When the folder cannot be made, no file is returned.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("/funnyphotofxapp",
						"ERROR!!! Cannot create /funnyphotofxapp directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
				.getDefault()).format(new Date());
		// Only type 1 gets a name; any other type returns null.
		File mediaFile = null;
		// The name is stamped to the second, so two captures in the same second get the same name.
		if (fileType == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}

	// Handle click events
	@Override
	public void onClick(View arg0) {

		// Ids come from setupButtons; each of the four buttons has its own case.
		switch (arg0.getId()) {

		// Open gallery
		case R.id.gallerybtn:
			openOption(0);
			break;
		// Open camera
		case R.id.camerabtn:
			openOption(1);
			break;
		// Rate this app
		case R.id.ratebtn:

			openRateApp();
			break;
		// Show Admob Ad and open other apps from this developer
		case R.id.morebtn:
			showAdThenMoreApps();
			break;

		}

	}

	// Returns the size in the size column of the Uri's first row
	@SuppressLint("InlinedApi")
	private int getFileSize(Uri fileUri) {

		// Reads the size as an int from the first row of a query over all columns.
		String column = "_size";

		Cursor returnCursor = getContentResolver().query(fileUri, null, null,
				null, null);

		int sizeIndex = returnCursor.getColumnIndex(column);
		returnCursor.moveToFirst();
		int size = returnCursor.getInt(sizeIndex);
		returnCursor.close();
		return size;
	}

	// Monetizing with Google Admob interstitial ad to open other app from the
	// same developer
	public void showAdThenMoreApps() {
		// When an ad is ready the store opens only after it is closed; otherwise the store opens
		// at once.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();

			// Reload the interstitial ad from the listener, then open other apps
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
			

					// Load the next interstitial ad.
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
					openMoreApps();	

				}
			});
		} else {

			openMoreApps();

		}
	}
	

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	void setupWebView()
	{
		webView = (WebView) findViewById(R.id.webView);
		// The banner height is 60 percent of the screen width, for example 1080 px wide gives 1080
		// * 60 / 100 = 648 px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int targetHeight = screenWidth * 60 / 100;
		
		ViewGroup.LayoutParams layparam = webView.getLayoutParams();
		layparam.height = targetHeight;
		
		
		if(!NetworkUtils.isNetworkAvailable(this))
		{
			// Offline the view is hidden but keeps its layout space, and the computed height is
			// not applied.
			webView.setVisibility(View.INVISIBLE);
		}
		else
		{
			webView.setLayoutParams(layparam);
			// Script is enabled for the promo page, and overview mode with a wide viewport fits
			// the page to the view width.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadUrl(promoUrl);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void openMoreApps() {
		// The market: scheme makes the store app handle the intent.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
		startActivity(goToMarket); 
	}
	
	public void openRateApp() {
		 Intent goToMarket = new Intent(Intent.ACTION_VIEW)
         .setData(Uri.parse("market://details?id=com.example.funnyphotofx"));
		 startActivity (goToMarket);
	}
	
	public void openOtherApp() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse("market://details?id=com.example.valentinescard"));
		startActivity(goToMarket);
	}


}
