/*
 * Progress bar whose indeterminate drawable is an IndeterminateDrawable configured from the
 * CircularProgressBar styleable, with the cpb_default resources filling in any attribute the
 * layout or style does not set. The one- and two-argument constructors chain into the
 * three-argument one with R.attr.cpbStyle as the default style attribute, so all setup happens
 * there.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dorridex.generali.R;

/**
 * This class represents a circular progress bar.
 * Its indeterminate drawable is built from the style attributes.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final IndeterminateDrawable indeterminateDrawable;
        // In a layout editor preview no attributes are read, and the builder's own defaults are
        // used.
        if (isInEditMode()) {
            indeterminateDrawable = new IndeterminateDrawable.Builder(context).build();

        } else {
            final Resources res = context.getResources();
            // The numeric indices below are positions in
            // R.styleable.CircularProgressBar and must match that array's order.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
            final int color = typedArray.getColor(1,
                    res.getColor(R.color.cpb_default_color));
            final float strokeWidth = typedArray.getDimension(6,
                    res.getDimension(R.dimen.cpb_default_stroke_width));
            // The speed defaults are stored as string resources and parsed to float here; a
            // malformed string would throw NumberFormatException out of the constructor.
            final float sweepSpeed = typedArray.getFloat(7,
                    Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
            final float rotationSpeed = typedArray.getFloat(5,
                    Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
            // A result of 0 means no colour array resource was given.
            final int colorsId = typedArray.getResourceId(2, 0);
            final int minSweepAngle = typedArray.getInteger(4,
                    res.getInteger(R.integer.cpb_default_min_sweep_angle));
            final int maxSweepAngle = typedArray.getInteger(3,
                    res.getInteger(R.integer.cpb_default_max_sweep_angle));

            // Recycled only after every value is read, since the TypedArray must not be used
            // afterwards.
            typedArray.recycle();

            final int[] colors;
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);

            } else {
                colors = null;
            }

            final IndeterminateDrawable.Builder builder = new IndeterminateDrawable.Builder(context)
                    .setSweepSpeed(sweepSpeed)
                    .setRotationSpeed(rotationSpeed)
                    .setStrokeWidth(strokeWidth)
                    .setMinSweepAngle(minSweepAngle)
                    .setMaxSweepAngle(maxSweepAngle);
            // A non-empty colour array takes precedence; an absent or empty one falls back to the
            // single color, which itself defaults to cpb_default_color.
            if (colors != null && colors.length > 0) {
                builder.setColors(colors);

            } else {
                builder.setColor(color);
            }

            indeterminateDrawable = builder.build();
        }

        this.setIndeterminateDrawable(indeterminateDrawable);

    }

}
