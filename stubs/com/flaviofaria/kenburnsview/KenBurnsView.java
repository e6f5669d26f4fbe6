// Stand-in for com.flaviofaria.kenburnsview.KenBurnsView (not served here): the framework ImageView,
// showing its picture still.
package com.flaviofaria.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
