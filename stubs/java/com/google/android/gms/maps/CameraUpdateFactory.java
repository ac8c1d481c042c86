package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

// SKELETON: to be written (issue 5).
public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) { return new CameraUpdate(); }
}
