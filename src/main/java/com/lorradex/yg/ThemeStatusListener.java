/*
 * Callback with a single method that is handed an integer status.
 */
package com.lorradex.yg;

public interface ThemeStatusListener {
    void onThemeStatusChanged(int status);
}
