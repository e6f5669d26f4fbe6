// Stand-in for com.google.android.material.snackbar.Snackbar (Material is not served here): a message
// bar at the bottom of the nearest FrameLayout above the anchor (the activity's content), shown on the
// main thread for its duration, whichever thread calls show().
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {

    /** Durations in milliseconds. */
    public static final int LENGTH_SHORT = 1500;
    /**
     * The real constants are -1 and 0, codes the library turns into 1500 and 2750 ms; here the
     * constants are the times themselves, and show() uses the duration directly as a delay.
     */
    public static final int LENGTH_LONG = 2750;

    private final FrameLayout parent;
    private final TextView view;
    private final int duration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static Snackbar make(View anchor, CharSequence text, int duration) {
        FrameLayout fallback = null;
        // Only FrameLayouts are candidates, unlike Material, which stops at the first
        // CoordinatorLayout it meets on the way up.
        for (Object p = anchor; p instanceof View v; p = v.getParent()) {
            if (v instanceof FrameLayout frame) {
                if (frame.getId() == android.R.id.content) {
                    return new Snackbar(frame, text, duration);
                }
                fallback = frame;
            }
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No FrameLayout above the anchor view to show the snackbar in");
        }
        return new Snackbar(fallback, text, duration);
    }

    public static Snackbar make(View anchor, int textId, int duration) {
        return make(anchor, anchor.getResources().getText(textId), duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        // There is no queue: each show() adds its view at once, so snackbars shown together
        // overlap, whereas Material shows one at a time.
        main.post(() -> {
            parent.addView(view);
            main.postDelayed(() -> parent.removeView(view), duration);
        });
    }
}
