/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Makes its engine on create, lets the subclass configure it, and shows a plain content view that
 * holds the platform views.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout platformViews = new FrameLayout(this);
        setContentView(platformViews);
        flutterEngine = new FlutterEngine(this, platformViews);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
