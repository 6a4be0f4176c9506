// Stand-in for Baidu Map SDK (com.baidu.mapapi.search.geocode): an address found for a point.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final String address;
	private final AddressComponent addressDetail;

	public ReverseGeoCodeResult(String address, AddressComponent addressDetail) {
		this.address = address;
		this.addressDetail = addressDetail;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
