package zalnedex.solunar.frontend.es.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import zalnedex.solunar.data.Solunar2;

// SKELETON: to be written (issue 4).
public class OverlayGraphView extends View {

	public OverlayGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void update(Context context, int[] hourscalesFishing, Solunar2.Output output) {
	}
}
