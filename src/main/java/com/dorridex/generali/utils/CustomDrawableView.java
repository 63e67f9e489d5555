/*
 * Drawing surface that turns touch gestures into stroked paths, painted in black over white by
 * onDraw, with undo and redo of finished strokes. pathIndex names the stroke in progress:
 * ACTION_DOWN advances it and appends a new Path, ACTION_MOVE extends that path with smoothed
 * curves, and ACTION_UP or ACTION_CANCEL closes it and pushes it onto undoStack. undo empties the
 * current path in place and steps pathIndex back, so paths keeps its size and redo refills the
 * emptied slot from redoStack. Exceptions in the path helpers are logged, not thrown.
 */
package com.dorridex.generali.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.errors.ExceptionFormatter;

import java.util.ArrayList;

public class CustomDrawableView extends View {
    /**
     * Last point recorded into the current path; extendPath moves it only once the finger has
     * travelled 10 pixels on either axis.
     */
    public float lastX;
    public float lastY;
    /**
     * Every stroke so far, including ones emptied by undo; onDraw paints all of them.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    /**
     * Index of the current stroke in paths; -1 before any touch, so the first ACTION_DOWN makes it
     * 0, the index of the first path startPath appends.
     */
    int pathIndex = -1;
    Rect bounds = new Rect(1, 5, 600, 345);
    Context context;
    private Paint paint = new Paint();
    /**
     * Finished strokes in the order they were finished; the entries are the same Path objects held
     * in paths.
     */
    private ArrayList<Path> undoStack = new ArrayList<>();
    /**
     * Holds a copy of the last undone stroke; undo clears it before adding, so it never holds more
     * than one entry.
     */
    private ArrayList<Path> redoStack = new ArrayList<>();

    public CustomDrawableView(Context context) {
        super(context);
        this.context = context;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2f);
        setWillNotDraw(false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // This size is replaced by onMeasure at the first layout pass.
        setMeasuredDimension(width / 4, height / 4);
    }

    public CustomDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2f);
        setWillNotDraw(false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        setMeasuredDimension(width / 4, height / 4);
    }

    //started a new path on the initial touch
    private void startPath(float x, float y) {
        try {
            paths.add(new Path());
            // Relies on onTouchEvent having advanced pathIndex first, so that it names the path
            // just appended; the short line to (x+2, y+2) makes a single tap show as a dot.
            paths.get(pathIndex).moveTo(x, y);
            paths.get(pathIndex).lineTo(x + 2, y + 2);
            this.lastX = x;
            this.lastY = y;
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(ex), getClass().getSimpleName() + ": CustomDrawableView", null, "Error");

        }
    }

    //continues the initiated path
    private void extendPath(float x, float y) {
        try {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 10 pixels on both axes are dropped to smooth the stroke; e.g. from
            // (100,100), a move to (105,108) is skipped, while (112,104) adds a curve with control
            // point (100,100) ending at the midpoint (106,102).
            if (dx >= 10 || dy >= 10) {
                paths.get(pathIndex).quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    //stop the recently created path
    public ArrayList<Path> finishPath() {
        try{
            // quadTo stops at midpoints, so this line carries the stroke on to the last accepted
            // point.
            paths.get(pathIndex).lineTo(lastX, lastY);
            undoStack.add(paths.get(pathIndex));
       }catch (Exception ex){
            Logger.logException(ex);
        }

        // Returns the undo list field itself, not a copy.
        return undoStack;
    }

    //removes the last finished path and keeps it for redo
    public void undo() {
        if (undoStack.size() > 0) {
            redoStack.clear();
            Path undo = undoStack.remove(undoStack.size() - 1);
            // The undone stroke is copied into redoStack, then the Path in paths is emptied in
            // place rather than removed, so indices in paths stay fixed.
            redoStack.add(new Path(undo));
            paths.get(pathIndex).reset();
            pathIndex--;
            invalidate();
        } else {
            Toast.makeText(context, context.getString(R.string.no_undo_data), Toast.LENGTH_LONG).show();
        }
    }

    //restores the last undone path
    public void redo() {
        if (redoStack.size() > 0) {
            Path redo = new Path(redoStack.remove(redoStack.size() - 1));
            pathIndex++;
            // Refills the emptied path at the restored index by appending a copy of the saved
            // stroke, then pushes that same Path object back onto undoStack.
            paths.get(pathIndex).addPath(new Path(redo));
            undoStack.add(paths.get(pathIndex));
            invalidate();
        } else {
            Toast.makeText(context, context.getString(R.string.no_redo_data), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Clears to white on each draw before repainting every path, emptied ones included.
        canvas.drawRGB(255, 255, 255);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Ignores the parent's measure specs: width is the screen width less 100 pixels and height
        // a quarter of the screen height, e.g. a 1080 by 1920 screen gives 980 by 480.
        setMeasuredDimension(displayMetrics.widthPixels - 100, displayMetrics.heightPixels / 4);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pathIndex++;
                startPath(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like lifting the finger, so an interrupted gesture still ends as
            // an undoable stroke.
            case MotionEvent.ACTION_UP:
                finishPath();
                invalidate();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the later MOVE and UP events keep arriving here.
        return true;
    }
}
