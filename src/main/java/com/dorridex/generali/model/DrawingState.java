/*
 * Lazily created shared holder for a drawing mode and four lists: freehand Paths, PointList
 * shapes, and an undo list for each. The private constructor sets mode to 0 and gives every list a
 * fresh empty ArrayList. The getters hand back those live lists, so callers edit the shared state
 * in place.
 */
package com.dorridex.generali.model;

import android.graphics.Path;

import java.util.ArrayList;

public class DrawingState {

    private static DrawingState instance;

    public int mode;
    private ArrayList<Path> paths;
    private ArrayList<PointList> shapes;
    private ArrayList<PointList> undoShapes;
    private ArrayList<Path> undoPaths;

    private DrawingState(){
        this.mode=0;
        setPaths(new ArrayList<Path>());
        setShapes(new ArrayList<PointList>());
        setUndoShapes(new ArrayList<PointList>());
        setUndoPaths(new ArrayList<Path>());
    }

    public static DrawingState getInstance(){
        if(instance==null){
            instance = new DrawingState();
        }
        return instance;
    }

    public void setPaths(ArrayList<Path> paths){
        this.paths = paths;
    }

    /**
     * Only drops the static reference, so the next getInstance builds new empty lists while code
     * still holding this object keeps the old ones.
     */
    public void clearInstance(){
        instance=null;
    }

    public void setShapes(ArrayList<PointList> shapes ){
        this.shapes = shapes;
    }

    public ArrayList<Path> getPaths(){
        return this.paths;
    }

    public void setUndoShapes(ArrayList<PointList> undoShapes){
        this.undoShapes = undoShapes;
    }

    public ArrayList<PointList> getShapes(){
        return shapes;
    }

    public void setUndoPaths(ArrayList<Path> undoPaths){

        this.undoPaths = undoPaths;
    }

    public ArrayList<PointList> getUndoShapes(){
        return this.undoShapes;
    }

    public ArrayList<Path> getUndoPaths(){
        return this.undoPaths;
    }

}
