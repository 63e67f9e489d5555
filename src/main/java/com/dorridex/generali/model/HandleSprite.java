/*
 * Draggable handle that pairs a bitmap decoded from a drawable resource with a Vertex; its x and y
 * accessors go straight to that Vertex, so moving the handle moves the shape point it wraps.
 */
package com.dorridex.generali.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HandleSprite {
    Bitmap bitmap;
    Context context;
    Vertex p;
    int index;
    static int count;

    {
        // Takes the static count as this handle's index, then advances it; OctagonFrame resets
        // count to 0 so its handles get 0 to 7.
        index = count++;
    }

    public HandleSprite(Context context, int resId, Vertex p) {
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        this.context = context;
        this.p = p;
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public void setX(int x) {
        p.setPosX(x);
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public void setY(int y) {
        p.setPosY(y);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return this.p.getPosX();
    }

    public int getY() {
        return this.p.getPosY();
    }

    public int getIndex() {
        return index;
    }
}
