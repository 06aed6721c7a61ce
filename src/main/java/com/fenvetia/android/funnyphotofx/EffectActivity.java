package com.fenvetia.android.funnyphotofx;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Effect screen. ImageTouchView draws blurredImage behind the picture, clips the picture to the
 * frame (to a circle when frameFlag is set) and draws frameImage over it.
 */
public class EffectActivity extends Activity {

	public static Bitmap blurredImage, frameImage;
	public static boolean frameFlag;
}
