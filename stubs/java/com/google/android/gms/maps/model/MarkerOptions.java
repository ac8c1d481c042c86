package com.google.android.gms.maps.model;

// SKELETON: to be written (issue 5).
public class MarkerOptions {
	private LatLng position;
	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions draggable(boolean draggable) { return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { return this; }
	public MarkerOptions title(String title) { return this; }
	public LatLng getPosition() { return position; }
}
