package com.google.android.gms.maps.model;

// SKELETON: to be written (issue 5).
public class CameraPosition {
	public static class Builder {
		public Builder target(LatLng target) { return this; }
		public Builder zoom(float zoom) { return this; }
		public CameraPosition build() { return new CameraPosition(); }
	}
}
