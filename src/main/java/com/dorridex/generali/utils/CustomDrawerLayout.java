/*
 * DrawerLayout that always measures with EXACTLY specs of whatever sizes it is offered, since
 * DrawerLayout rejects any other measure mode outside edit mode.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CustomDrawerLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode is forced; under an AT_MOST or UNSPECIFIED parent spec the offered size is
        // kept as is and treated as exact.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
