package zalnedex.solunar.frontend.es;

import android.app.Activity;

// SKELETON: to be written (issue 6).
public class MenuActivity extends Activity {
}
