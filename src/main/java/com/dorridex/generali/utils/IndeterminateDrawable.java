/*
 * Animates a stroked arc by posting one Runnable through the Drawable callback every 16 ms while
 * running. Each frame moves the start angle, grows or shrinks the sweep, changes the paint color
 * when a shrink ends, and invalidates so draw paints the arc inside the bounds inset by half the
 * stroke. start and stop guard the schedule with the running flag. Builder reads defaults from
 * resources before the private constructor copies them. Frames are only scheduled while a
 * callback, such as the hosting view, is attached.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dorridex.generali.R;

/**
 * Indeterminate drawable of CircularProgressBar: an arc that turns at the rotation speed while its
 * sweep grows from the min to the max angle and shrinks back at the sweep speed. With several
 * colors, the next one is taken each time the arc starts to grow again.
 */
public class IndeterminateDrawable extends Drawable implements Animatable {

    /**
     * Delay between frames. At speed 1 a full turn of 360 degrees takes 60 frames of 6 degrees,
     * about 960 ms.
     */
    private static final long FRAME_MILLIS = 16;
    // Degrees per frame at speed 1.
    private static final float STEP = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rectangle the arc is drawn in, set in onBoundsChange; it stays empty until bounds are first
     * set.
     */
    private final RectF arcBounds = new RectF();
    private final float sweepSpeed;
    private final float rotationSpeed;
    private final int minSweepAngle;
    private final int maxSweepAngle;
    private final int[] colors;
    private int colorIndex = 0;
    private float rotation = 0;
    private float sweep;
    /**
     * True while the sweep grows toward maxSweepAngle, false while it shrinks toward
     * minSweepAngle.
     */
    private boolean growing = true;
    private boolean running = false;

    /**
     * Advances one frame and then re-posts itself, so the frames keep coming until stop removes
     * the Runnable with unscheduleSelf.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Keeps the start angle within one turn: 357 plus 6 at speed 1 gives 363, stored as 3.
            rotation = (rotation + STEP * rotationSpeed) % 360;
            if (growing) {
                sweep = Math.min(maxSweepAngle, sweep + STEP * sweepSpeed);
                // Flips to shrinking on the frame the sweep reaches the max: with a max of 300,
                // 298 plus 6 is clamped to 300 and growing becomes false.
                growing = sweep < maxSweepAngle;
            } else {
                sweep = Math.max(minSweepAngle, sweep - STEP * sweepSpeed);
                if (sweep <= minSweepAngle) {
                    growing = true;
                    // The color changes only at the smallest sweep. With three colors index 2
                    // wraps to 0, and with one color it stays 0.
                    colorIndex = (colorIndex + 1) % colors.length;
                    paint.setColor(colors[colorIndex]);
                }
            }
            invalidateSelf();
            // scheduleSelf takes an absolute time on the uptimeMillis clock, so the delay is added
            // to the current uptime.
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    };

    private IndeterminateDrawable(Builder builder) {
        sweepSpeed = builder.sweepSpeed;
        rotationSpeed = builder.rotationSpeed;
        minSweepAngle = builder.minSweepAngle;
        maxSweepAngle = builder.maxSweepAngle;
        colors = builder.colors;
        sweep = minSweepAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(builder.strokeWidth);
        // colors needs at least one entry, since index 0 is read here and each frame takes the
        // index modulo the array length.
        paint.setColor(colors[0]);
    }

    @Override
    public void draw(Canvas canvas) {
        // With useCenter false only the stroked arc is drawn, starting rotation degrees clockwise
        // from the three o'clock position.
        canvas.drawArc(arcBounds, rotation, sweep, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Half the stroke lies outside the path, so insetting by that half keeps the stroke inside
        // the bounds: bounds 0 to 100 with a stroke of 8 give an arc rectangle from 4 to 96.
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // This check keeps a second start from posting the same Runnable a second time.
        if (!running) {
            running = true;
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Starts from the cpb_default_* resources; each setter replaces one value.
     */
    public static class Builder {
        private float sweepSpeed;
        private float rotationSpeed;
        private float strokeWidth;
        private int minSweepAngle;
        private int maxSweepAngle;
        private int[] colors;

        public Builder(Context context) {
            Resources res = context.getResources();
            // The speed resources are strings parsed as floats, so each must hold a decimal
            // number.
            sweepSpeed = Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed));
            rotationSpeed = Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed));
            strokeWidth = res.getDimension(R.dimen.cpb_default_stroke_width);
            minSweepAngle = res.getInteger(R.integer.cpb_default_min_sweep_angle);
            maxSweepAngle = res.getInteger(R.integer.cpb_default_max_sweep_angle);
            colors = new int[]{res.getColor(R.color.cpb_default_color)};
        }

        public Builder setSweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder setRotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setMinSweepAngle(int minSweepAngle) {
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder setMaxSweepAngle(int maxSweepAngle) {
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        /**
         * The array is used as given and must not be empty.
         */
        public Builder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setColor(int color) {
            this.colors = new int[]{color};
            return this;
        }

        public IndeterminateDrawable build() {
            return new IndeterminateDrawable(this);
        }
    }
}
