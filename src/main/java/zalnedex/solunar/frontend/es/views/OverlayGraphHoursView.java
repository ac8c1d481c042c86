/*
 * Draws hour labels every third hour across the view's width, coloured by the dayscale passed to
 * updateHours. The width is split into 24 equal slots, and each label is centred in its own slot.
 */
package zalnedex.solunar.frontend.es.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import zalnedex.solunar.frontend.es.R;

/**
 * The hour labels 0, 3, ... 21 under OverlayGraphView, each under its hour's bar, in
 * the dayscale's colour: 1-2 red, 3 yellow, 4-5 green.
 */
public class OverlayGraphHoursView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OverlayGraphHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 scaled pixels, so the labels follow the user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void updateHours(Context context, int dayscale) {
		paint.setColor(getResources().getColor(dayscale <= 2 ? R.color.color_solunar_grid_red
				: dayscale == 3 ? R.color.color_solunar_grid_yellow : R.color.color_solunar_grid_green));
		// invalidate makes onDraw run again with the new colour.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float hourWidth = getWidth() / 24f;
		for (int hour = 0; hour < 24; hour += 3) {
			// x is the middle of the hour's slot, so on a 480-pixel view each slot is 20 wide and
			// label 3 sits at 70; the baseline is raised by the descent so the text does not run
			// off the bottom.
			canvas.drawText(String.valueOf(hour), hour * hourWidth + hourWidth / 2, getHeight() - paint.descent(), paint);
		}
	}
}
