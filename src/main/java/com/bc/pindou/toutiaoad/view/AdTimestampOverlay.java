/*
 * Keeps a shared ad timestamp in FhLibConfig and draws a small "AD-<timestamp>" label on an
 * activity's content root. show adds the label on the next UI pass. showForInsertActivity runs at
 * most once per activity: it lets AdTextLoader add its own part view, then adds this class's label
 * 800 ms later only if no label is found by then. containsTimestampView walks the view tree, so
 * neither path adds a second label. Activities are tracked in a weak set, so finished ones can be
 * collected.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fh.library.advert.util.AdTextLoader;
import com.fh.library.config.FhLibConfig;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Shows the current ad timestamp as a passive overlay at the bottom-start corner.
 */
public final class AdTimestampOverlay {

    /**
     * Tag set on the label created here, so later checks can find it.
     */
    private static final String OVERLAY_TAG = "pindou_ad_timestamp_overlay";
    /**
     * A view carrying this tag also counts as an existing label, so the SDK's overlay and this one
     * are never stacked.
     */
    private static final String SDK_OVERLAY_TAG = "insert_custom_overlay";
    /**
     * The literal text "null", in any case and with spaces around it, counts as no timestamp.
     */
    private static final String NULL_VALUE = "null";
    /**
     * Weak keys mean the set does not keep destroyed activities alive; access goes through
     * synchronized in markInjected.
     */
    private static final Set<Activity> INJECTED_ACTIVITIES =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private AdTimestampOverlay() {
    }

    public static void ensureTimestamp() {
        ensureTimestamp(null);
    }

    /**
     * Order of precedence: a valid preferred value replaces the stored one; otherwise a valid
     * stored value is kept; otherwise the current time in milliseconds is stored. For example,
     * ensureTimestamp(" NULL ") trims to "NULL", fails the check and falls through.
     */
    public static void ensureTimestamp(String preferredTimestamp) {
        if (isValidTimestamp(preferredTimestamp)) {
            FhLibConfig.timeStampNo = preferredTimestamp;
            return;
        }
        if (isValidTimestamp(FhLibConfig.getTimeStampNo())) {
            return;
        }
        FhLibConfig.timeStampNo = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Has no per-activity guard; duplicates are prevented only by the tree check inside
     * addOverlayIfNeeded.
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        final ViewGroup contentRoot = findContentRoot(activity);
        if (contentRoot == null) return;

        contentRoot.post(() -> addOverlayIfNeeded(activity, contentRoot));
    }

    public static void showForInsertActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        final ViewGroup contentRoot = findContentRoot(activity);
        // markInjected returns false for an activity already seen, so later resumes of the same
        // instance stop here.
        if (contentRoot == null || !markInjected(activity)) return;

        contentRoot.post(() -> {
            ensureTimestamp();
            AdTextLoader.getInstance().checkAndAddPartView(activity, contentRoot);
            // The 800 ms wait gives AdTextLoader time to attach its view; the check afterwards
            // adds the fallback label only if nothing labelled appeared.
            contentRoot.postDelayed(() -> {
                if (!containsTimestampView(contentRoot)) {
                    addOverlayIfNeeded(activity, contentRoot);
                }
            }, 800);
        });
    }

    /**
     * Prefers the android.R.id.content frame and falls back to the window's decor view; null means
     * there is nowhere to attach.
     */
    private static ViewGroup findContentRoot(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            return (ViewGroup) decor;
        }
        return null;
    }

    /**
     * Check and insert happen under one lock, so two threads cannot both get true for the same
     * activity.
     */
    private static boolean markInjected(Activity activity) {
        synchronized (INJECTED_ACTIVITIES) {
            if (INJECTED_ACTIVITIES.contains(activity)) return false;
            INJECTED_ACTIVITIES.add(activity);
            return true;
        }
    }

    /**
     * Runs from a posted callback, so it is on the UI thread as view changes require.
     */
    private static void addOverlayIfNeeded(Activity activity, ViewGroup root) {
        if (containsTimestampView(root)) return;

        ensureTimestamp();

        TextView overlay = new TextView(activity);
        overlay.setTag(OVERLAY_TAG);
        overlay.setText("AD-" + FhLibConfig.getTimeStampNo());
        overlay.setTextColor(Color.argb(190, 255, 255, 255));
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        overlay.setGravity(Gravity.CENTER);
        overlay.setIncludeFontPadding(false);
        int horizontalPadding = dp(activity, 5);
        int verticalPadding = dp(activity, 3);
        overlay.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(80, 40, 40, 40));
        background.setCornerRadius(dp(activity, 2));
        overlay.setBackground(background);

        // Bottom-start gravity and margins apply only to a FrameLayout root; any other ViewGroup
        // gets its default layout params.
        if (root instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.leftMargin = dp(activity, 24);
            params.bottomMargin = dp(activity, 18);
            root.addView(overlay, params);
        } else {
            root.addView(overlay);
        }
    }

    /**
     * Depth-first search that stops at the first match. Besides the two tags, any TextView whose
     * text starts with "AD-" counts, so untagged labels are found too.
     */
    private static boolean containsTimestampView(View view) {
        if (view == null) return false;
        Object tag = view.getTag();
        if (OVERLAY_TAG.equals(tag) || SDK_OVERLAY_TAG.equals(tag)) return true;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text) && text.toString().startsWith("AD-")) {
                return true;
            }
        }
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (containsTimestampView(group.getChildAt(i))) return true;
        }
        return false;
    }

    private static boolean isValidTimestamp(String value) {
        return !TextUtils.isEmpty(value) && !NULL_VALUE.equalsIgnoreCase(value.trim());
    }

    /**
     * The result is truncated, not rounded: at density 2.75, 5 dp is 13.75 px and becomes 13.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                activity.getResources().getDisplayMetrics());
    }
}
