/*
 * Eight-point outline whose points are the same Vertex objects its eight HandleSprites wrap, so
 * dragging a handle reshapes the frame. Bounds come from a fresh scan of the points on each call.
 * The center is cached and changes only when updateCenterX or updateCenterY runs.
 */
package com.dorridex.generali.model;

import android.content.Context;

import com.dorridex.generali.R;

import java.util.ArrayList;

public class OctagonFrame {
    public Vertex[] points;
    ArrayList<HandleSprite> handles = new ArrayList<HandleSprite>();
    Context context;
    private float centerX;
    private float centerY;

    public OctagonFrame(){
        // Leaves all eight points null and makes no handles; every entry must be set before any
        // bounds method, since each reads all eight.
        points = new Vertex[8];
    }

    public OctagonFrame(Context context) {
        this.context = context;
        this.points = new Vertex[8];
        // Default frame is the square from 100 to 300 on both axes, traced (100,100), (100,300),
        // (300,300), (300,100) with midpoints between, so even indexes are corners and odd indexes
        // side midpoints.
        this.points[0] = new Vertex(100, 100);
        this.points[1] = new Vertex(100, 200);
        this.points[2] = new Vertex(100, 300);
        this.points[3] = new Vertex(200, 300);
        this.points[4] = new Vertex(300, 300);
        this.points[5] = new Vertex(300, 200);
        this.points[6] = new Vertex(300, 100);
        this.points[7] = new Vertex(200, 100);
        createHandles();
    }

    void createHandles() {
        // each HandleSprite constructor advances HandleSprite.count
        HandleSprite.count = 0;
        // Handle i therefore wraps points[i] and gets index i, which dragHandleTo and moveHandle
        // use as the point index.
        while (HandleSprite.count < 8) {
            handles.add(new HandleSprite(context, R.drawable.grey_circle, points[HandleSprite.count]));
        }

    }

    public int getMinX(){
        int min = this.points[0].getPosX();
        for (int i = 1; i < this.points.length ; i++){
            if (min > this.points[i].getPosX()){
                min = this.points[i].getPosX();
            }
        }
        return min;
    }

    public int getMinY(){
        int min = this.points[0].getPosY();
        for (int i = 1; i < this.points.length ; i++){
            if (min > this.points[i].getPosY()){
                min = this.points[i].getPosY();
            }
        }
        return min;
    }

    public int getMaxX(){
        int max = this.points[0].getPosX();
        for (int i = 1; i < this.points.length ; i++){
            if (max < this.points[i].getPosX()){
                max = this.points[i].getPosX();
            }
        }
        return max;
    }

    public int getMaxY(){
        int max = this.points[0].getPosY();
        for (int i = 1; i < this.points.length ; i++){
            if (max < this.points[i].getPosY()){
                max = this.points[i].getPosY();
            }
        }
        return max;
    }

    public float getCenterX(){
        return centerX;
    }

    public void updateCenterX(){
        // Casting the sum before halving keeps a half: min 101 and max 300 give 200.5, and the
        // default frame gives 200.0.
        this.centerX = ((float)(getMaxX() + getMinX())/2);
    }

    public float getCenterY(){
        return centerY;
    }

    public void updateCenterY(){
        this.centerY = ((float)(getMaxY() + getMinY())/2);
    }

}
