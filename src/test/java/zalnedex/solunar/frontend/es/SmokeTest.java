package zalnedex.solunar.frontend.es;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("LOC=" + ((TextView) a.findViewById(R.id.homepage_layout_location_textview)).getText());
        System.out.println("DATE=" + ((TextView) a.findViewById(R.id.homepage_layout_location_date_textview)).getText());
        System.out.println("MONTHS=" + ((android.widget.LinearLayout) a.findViewById(R.id.homepage_layout_scroll_content_view)).getChildCount());
    }
}
