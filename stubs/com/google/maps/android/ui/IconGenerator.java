// Stand-in for android-maps-utils' IconGenerator (not served here): draws its content view on its
// background into a bitmap, for marker icons.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class IconGenerator {
    private final FrameLayout container;

    public IconGenerator(Context context) {
        // The generator starts with no background and no content, unlike the real one, which has a
        // default speech-bubble background and a text view.
        container = new FrameLayout(context);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
    }

    public Bitmap makeIcon() {
        container.measure(0, 0);
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();
        container.layout(0, 0, width, height);
        Bitmap icon = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(icon));
        return icon;
    }
}
