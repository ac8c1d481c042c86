package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// SKELETON: to be written (issue 5).
public class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}
	public void setMyLocationEnabled(boolean enabled) {}
	public void setMapType(int type) {}
	public void setOnMapClickListener(OnMapClickListener listener) {}
	public void animateCamera(CameraUpdate update) {}
	public void clear() {}
	public void addMarker(MarkerOptions options) {}
}
