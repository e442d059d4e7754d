/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
