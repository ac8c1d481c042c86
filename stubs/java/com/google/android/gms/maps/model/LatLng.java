package com.google.android.gms.maps.model;

// SKELETON: to be written (issue 5).
public class LatLng {
	public final double latitude;
	public final double longitude;
	public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
}
