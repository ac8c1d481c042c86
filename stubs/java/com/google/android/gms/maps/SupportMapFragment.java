package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment (the maps library cannot run here): its view is a
 * plain placeholder on which its GoogleMap draws, and a tap (touch lifted) goes to the map's click
 * listener.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null here, even before onCreateView; the real getMap could return null while the map
	 * was not ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new MapView(inflater.getContext(), map);
		return map.view;
	}

	private static class MapView extends View {
		private final GoogleMap map;

		MapView(Context context, GoogleMap map) {
			super(context);
			this.map = map;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			map.draw(canvas, getWidth(), getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				map.tap(event.getX(), event.getY(), getWidth(), getHeight());
			}
			return true;
		}
	}
}
