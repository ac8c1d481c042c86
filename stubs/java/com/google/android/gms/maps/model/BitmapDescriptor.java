package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor (the maps library cannot run here): the image of a
 * marker.
 */
public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The stand-in's own, for drawing the marker.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
