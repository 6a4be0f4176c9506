// Stand-in for Baidu Map SDK (com.baidu.mapapi.SDKInitializer): keeps one android.location.Geocoder
// per application for GeoCoder (a test reaches it through getGeocoder()); nothing else to set up.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

	private static Context appContext;
	private static Geocoder geocoder;

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || appContext != app) {
			appContext = app;
			geocoder = new Geocoder(app);
		}
	}

	public static synchronized Geocoder getGeocoder() {
		return geocoder;
	}
}
