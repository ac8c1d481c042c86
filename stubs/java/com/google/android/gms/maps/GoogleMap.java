package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (the maps library is a renderer that cannot run here): it
 * keeps the camera and the markers, draws the markers about the camera's target on a plain
 * background, and turns a tap into the point under it. At zoom z a pixel spans 360 / (256 * 2^z)
 * degrees both ways, as on the real map at the equator. The map type and the my-location layer are
 * not drawn.
 */
public class GoogleMap {

	public static final int MAP_TYPE_TERRAIN = 3;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2);
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private OnMapClickListener clickListener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The fragment's view, redrawn on each change; null until the fragment makes it.
	 */
	View view = null;

	GoogleMap() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	/**
	 * Ignores its argument and needs no location permission; the real GoogleMap throws
	 * SecurityException when the app lacks one.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Moves the camera at once.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		redraw();
	}

	public void clear() {
		markers.clear();
		redraw();
	}

	/**
	 * Returns nothing, unlike the real addMarker, which returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		redraw();
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2.0, camera.zoom));
	}

	/**
	 * Each marker's image (else a dot) stands with its bottom centre on its point, its title under it.
	 */
	void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
		for (MarkerOptions marker : markers) {
			float x = width / 2f + (float) ((marker.getPosition().longitude - camera.target.longitude) / degreesPerPixel());
			// Latitude is scaled linearly here, while the real map's Mercator projection stretches
			// it more the farther a point is from the equator.
			float y = height / 2f - (float) ((marker.getPosition().latitude - camera.target.latitude) / degreesPerPixel());
			Bitmap icon = (marker.getIcon() != null) ? marker.getIcon().getBitmap() : null;
			paint.setColor(Color.BLUE);
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
			} else {
				canvas.drawCircle(x, y, 8, paint);
			}
			if (marker.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), x, y + paint.getTextSize(), paint);
			}
		}
	}

	/**
	 * Tells the click listener the point under (x, y) of a view of the given size.
	 */
	void tap(float x, float y, int width, int height) {
		if (clickListener != null) {
			clickListener.onMapClick(new LatLng(camera.target.latitude - (y - height / 2f) * degreesPerPixel(), camera.target.longitude + (x - width / 2f) * degreesPerPixel()));
		}
	}
}
