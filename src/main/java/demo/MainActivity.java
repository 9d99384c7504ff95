package demo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's launcher activity: shows the splash, which runs the permission check when it closes.
 */
public class MainActivity extends Activity {

    // read by SplashDialog when the splash closes
    public static Activity ma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ma = this;
        new SplashDialog(this).showSplash(this);
    }
}
