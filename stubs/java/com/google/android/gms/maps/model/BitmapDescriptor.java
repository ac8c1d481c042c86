package com.google.android.gms.maps.model;

// SKELETON: to be written (issue 5).
public class BitmapDescriptor {
}
