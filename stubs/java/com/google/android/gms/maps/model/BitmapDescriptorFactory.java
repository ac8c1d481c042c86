package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// SKELETON: to be written (issue 5).
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(); }
}
