/*
 * Each preload builds a new StartAppAd on the stored context and starts its load; the ad object
 * itself is not kept here.
 */
package com.fenvetia.android.funnyphotofx;

import android.content.Context;

import com.startapp.android.publish.StartAppAd;

/**
 * Loads a StartApp ad ahead of time, so that one is ready when it is wanted.
 */
public class AdPreloader {

	private Context context;

	public AdPreloader(Context context) {
		this.context = context;
	}

	public void preload() {
		new StartAppAd(context).loadAd();
	}
}
