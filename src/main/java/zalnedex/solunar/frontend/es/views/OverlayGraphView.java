/*
 * Draws one bar for each of the day's 24 hours, sized by that hour's hourscale, but only for hours
 * whose hourscale appears in the fishing set. update stores the fishing set and the computed day,
 * then asks for a redraw. onDraw reads both fields, so nothing is drawn until update has supplied
 * a non-null output.
 */
package zalnedex.solunar.frontend.es.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.frontend.es.R;

/**
 * The day's 24 hours side by side, with a bar for each hour whose hourscale is one of the
 * fishing hourscales. A bar's height grows with the hourscale: 3 fills the view, and it is
 * green for 3, yellow for 2 and red for 1.
 */
public class OverlayGraphView extends View {

	/**
	 * Starts empty, so before update the inner loop matches nothing. A value listed twice draws
	 * the same bar twice.
	 */
	private int[] hourscalesFishing = new int[0];
	private Solunar2.Output output = null;
	private final Paint paint = new Paint();

	public OverlayGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(Context context, int[] hourscalesFishing, Solunar2.Output output) {
		this.hourscalesFishing = hourscalesFishing;
		this.output = output;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (output == null) {
			return;
		}
		// The view's width is split into 24 equal columns, for example 12.5 px each on a 300 px
		// view.
		float hourWidth = getWidth() / 24f;
		for (int hour = 0; hour < 24; hour++) {
			int scale = output.hourscales[hour];
			// The hour's scale is drawn only if it equals one of the fishing values.
			for (int fishing : hourscalesFishing) {
				if (scale == fishing) {
					// Any scale of 3 or above takes green, exactly 2 takes yellow, and every other
					// value takes red.
					paint.setColor(getResources().getColor(scale >= 3 ? R.color.color_solunar_grid_green
							: scale == 2 ? R.color.color_solunar_grid_yellow : R.color.color_solunar_grid_red));
					// The top edge is height*(1-scale/3). On a 300 px high view, scale 2 gives a
					// top of 100, so the bar is 200 px tall, and scale 0 gives a bar of zero
					// height. The 1 px inset on each side leaves a 2 px gap between neighbouring
					// bars.
					canvas.drawRect(hour * hourWidth + 1, getHeight() * (1 - scale / 3f),
							(hour + 1) * hourWidth - 1, getHeight(), paint);
				}
			}
		}
	}
}
