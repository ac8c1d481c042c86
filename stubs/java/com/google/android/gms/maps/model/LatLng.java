package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (the maps library cannot run here): a point in degrees. As in
 * the real class, the latitude is clamped to -90..90 and the longitude wrapped to -180..180.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Without equals or hashCode, two points with the same coordinates compare unequal here,
	 * unlike the real LatLng.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		this.longitude = (-180.0 <= longitude && longitude < 180.0) ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}
}
