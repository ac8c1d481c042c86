package zalnedex.solunar.frontend.es.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written (issue 4).
public class OverlayGraphHoursView extends View {

	public OverlayGraphHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateHours(Context context, int dayscale) {
	}
}
