/*
 * Shows the colour information screen and sets its yellow, red and green period texts to a
 * condensed Roboto font loaded from the app assets. Clicking the cancel button closes the screen
 * through the default back handling.
 */
package zalnedex.solunar.frontend.es;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class OverlayColorInformationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlayer_color_info_activity_layout);  
		
        TextView yellowPeriod = (TextView)findViewById(R.id.overlay_color_info_linear_yellow_textview);
        TextView redPeriod = (TextView)findViewById(R.id.overlay_color_info_linear_red_textview);
        TextView greenPeriod = (TextView)findViewById(R.id.overlay_color_info_linear_green_textview);
		// createFromAsset loads the font file on each onCreate, and all three texts share the one
		// Typeface.
		Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
		yellowPeriod.setTypeface(robotoCondensed);
		redPeriod.setTypeface(robotoCondensed);
		greenPeriod.setTypeface(robotoCondensed);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
    public void overlayColorInfoClick(View view)
    {
	    switch(view.getId())
	    {
	        case R.id.overlay_color_info_button_cancel: {
	        	 super.onBackPressed();
	            break;
	        }
	    }
    }       
}
