// Stand-in for Baidu Map SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding
// hands on to android.location.Geocoder off the main thread; the listener is called on the
// main thread, with null when no address is found. Needs SDKInitializer.initialize first.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

/**
 * Unlike Baidu's GeoCoder, which asks Baidu's web service, this stub looks addresses up with
 * android.location.Geocoder, and any exception, such as a null geocoder before
 * SDKInitializer.initialize, gives the listener a null result.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(option);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static ReverseGeoCodeResult lookUp(ReverseGeoCodeOption option) {
		try {
			List<Address> list = SDKInitializer.getGeocoder().getFromLocation(option.location.latitude,
					option.location.longitude, 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			Address a = list.get(0);
			ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
			detail.province = a.getAdminArea();
			detail.city = a.getLocality();
			detail.district = a.getSubLocality();
			String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
			if (line == null) {
				line = join(detail.province, detail.city, detail.district, a.getThoroughfare());
			}
			return new ReverseGeoCodeResult(line, detail);
		} catch (Exception e) {
			return null;
		}
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null) {
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
