/*
 * Forwards the integer status carried by a received broadcast to a weakly held listener, so
 * nothing is delivered until setListener is called or after the listener is garbage collected.
 */
package com.lorradex.yg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorradex.qcd.Metadata;

import java.lang.ref.WeakReference;

@Metadata(version={0, 1, 2411, 2412})
public class ThemeStatusBroadcastReceiver extends BroadcastReceiver {
    public WeakReference<ThemeStatusListener> listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null){
            // A broadcast without this extra yields 0, which is delivered like any real status.
            int status = intent.getIntExtra("theme_status_change", 0);
            if (listener != null && listener.get() != null){
                listener.get().onThemeStatusChanged(status);
            }
        }
    }

    public void setListener(ThemeStatusListener listener) {
        // Each call replaces the previous reference rather than adding a second listener.
        this.listener = new WeakReference<>(listener);
    }
}
