package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

// SKELETON: to be written (issue 5).
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	public GoogleMap getMap() { return map; }
}
