/*
 * Editable list of Android Points with bounding-box helpers. Each helper seeds its result from the
 * first point and scans the rest, so all four throw IndexOutOfBoundsException on an empty list.
 */
package com.dorridex.generali.model;

import android.graphics.Point;

import java.util.ArrayList;

public class PointList {

    public ArrayList<Point> points = new ArrayList<Point>();

    public int getMinX(){
        // For points (5,9), (2,4) and (7,1), getMinX gives 2, getMaxX 7, getMinY 1 and getMaxY 9.
        int minX = points.get(0).x;
        for(int i = 1 ; i < points.size(); i++){
            if (minX > points.get(i).x){
                minX = points.get(i).x;
            }
        }
        return minX;
    }

    public int getMaxX(){
        int maxX = points.get(0).x;
        for(int i = 1 ; i < points.size(); i++){
            if (maxX < points.get(i).x){
                maxX = points.get(i).x;
            }
        }
        return maxX;
    }

    public int getMinY(){
        int minY = points.get(0).y;
        for(int i = 1 ; i < points.size(); i++){
            if (minY > points.get(i).y){
                minY= points.get(i).y;
            }
        }
        return minY;
    }

    public int getMaxY(){
        int maxY = points.get(0).y;
        for(int i = 1 ; i < points.size(); i++){
            if (maxY < points.get(i).y){
                maxY= points.get(i).y;
            }
        }
        return maxY;
    }

}
