package com.google.android.gms.maps;

// SKELETON: to be written (issue 5).
public class CameraUpdate {
}
