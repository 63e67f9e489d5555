/*
 * Process-wide editor for octagon frames drawn on a Canvas, keeping shapes, a parallel Path list,
 * a stack of undone shapes and a counter that addShape and undo move together. Touch code selects
 * a frame with selectShapeAt or dragHandleTo, and dragHandleTo also records lastX and lastY.
 * moveHandle, moveSelectedShape and getExtendedHandle then act on the selected frame. drawShapes
 * rebuilds each Path from its frame's points on every call, so paths must stay as long as shapes.
 */
package com.dorridex.generali.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ShapeEditor {
    private static ShapeEditor instance;
    private ShapeEditor(){
        setCounter(0);
    }
    private List<OctagonFrame> shapes = new ArrayList<OctagonFrame>();
    private List<OctagonFrame> undoneShapes = new ArrayList<OctagonFrame>();
    private List<Path> paths = new ArrayList<Path>();
    private boolean dragging = false;
    /**
     * Tracks shapes.size() as long as only addShape and undo change it; undo uses it as the index
     * of the Path to drop.
     */
    private int counter = 0;

    public static ShapeEditor getInstance(){
        if(instance == null){
            instance = new ShapeEditor();
        }
        return instance;
    }


    public void setCounter(int counter){
        this.counter = counter;
    }

    public int getCounter(){
        return this.counter;
    }

    public void incrementCounter(){
        this.counter++;
    }

    public void decrementCounter(){
        this.counter--;
    }

    public boolean isDragging(){
        return dragging;
    }

    /**
     * Returns the frame's cached center, which is 0 until updateCenterX runs on it, or 0 with
     * nothing selected.
     */
    public float getSelectedCenterX(){
        if(selectedIndex>-1){
            return shapes.get(selectedIndex).getCenterX();
        }
        return 0f;
    }

    public float getSelectedCenterY(){
        if(selectedIndex>-1){
            return shapes.get(selectedIndex).getCenterY();
        }
        return 0f;
    }


    private int selectedIndex = -1;

    /**
     * Shifts the touch by 30 on both axes and tests it strictly inside each frame's bounds. The
     * last matching frame wins, and a miss keeps the old selection and dragging flag. With the
     * default frame, x 80 hits (110) but x 280 misses (310).
     */
    public void selectShapeAt(int x, int y) {
        for (int i = 0; i < this.shapes.size(); i++) {
            if (this.shapes.get(i).getMinX() < x + 30 && x + 30 < this.shapes.get(i).getMaxX()) {
                if (this.shapes.get(i).getMinY() < y + 30 && y + 30 < this.shapes.get(i).getMaxY()) {
                    setDragging(true);
                    setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Last touch seen by dragHandleTo; moveSelectedShape measures its offsets from it but never
     * updates it.
     */
    int lastX, lastY;
    /**
     * For Context-built frames, handle index wraps points[index], so both pairs of writes set the
     * same Vertex; a negative index or no selection does nothing.
     */
    public void moveHandle(int index, int x, int y) {
        if (index > -1 && this.selectedIndex > -1) {
            this.shapes.get(this.selectedIndex).handles.get(index).setX(x);
            this.shapes.get(this.selectedIndex).handles.get(index).setY(y);
            this.shapes.get(this.selectedIndex).points[index].setPosX(x);
            this.shapes.get(this.selectedIndex).points[index].setPosY(y);
        }
    }

    public void drawHandles(Canvas canvas) {
        for (int i = 0; i < shapes.size(); i++) {
            for (HandleSprite sprite : shapes.get(i).handles) {
                canvas.drawBitmap(sprite.getBitmap(), sprite.getX() - sprite.getWidth() / (float) 2, sprite.getY() - sprite.getHeight() / (float) 2, new Paint());
            }
        }
    }

    public void drawShapes(Canvas canvas, Paint px, int mode) {

        for (int i = 0; i < shapes.size(); i++) {

            paths.get(i).reset();
            paths.get(i).moveTo(this.shapes.get(i).points[0].getPosX(), this.shapes.get(i).points[0].getPosY());
            for (int j = 1; j < 8; j++) {
                paths.get(i).lineTo(this.shapes.get(i).points[j].getPosX(), this.shapes.get(i).points[j].getPosY());
            }
            paths.get(i).close();
            canvas.drawPath(paths.get(i), px);
            // Because this call sits inside the loop, each pass draws every frame's handles, so
            // the last pass leaves all handles above all outlines.
            if (mode == 1) {
                this.drawHandles(canvas);
            }
        }
    }

    public void addShape(OctagonFrame of) {

        this.shapes.add(of);
        this.paths.add(new Path());
        this.incrementCounter();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public int dragHandleTo(int x, int y) {
        int selected = -1;
        for (int i = 0; i < shapes.size(); i++) {
            this.lastX = x;
            this.lastY = y;
            for (HandleSprite sprite : this.shapes.get(i).handles) {
                // A hit needs the touch closer than the bitmap width to the point shifted by width
                // - 12 and height - 12: a 24-pixel bitmap at (100,100) hits within 24 of
                // (112,112). The hit moves that point to the touch and selects the frame. Break
                // only leaves the inner loop, so a later frame's hit overrides an earlier one, and
                // -1 means no hit.
                float Xdiff = ((float) sprite.getX() - 12 + (float) sprite.getWidth() - (float) x);
                float Ydiff = ((float) sprite.getY() - 12 + (float) sprite.getHeight() - (float) y);
                if (Math.sqrt(Xdiff * Xdiff + Ydiff * Ydiff) < (float) sprite.getWidth()) {
                    selected = sprite.getIndex();
                    this.shapes.get(i).points[selected].setPosX(x);
                    this.shapes.get(i).points[selected].setPosY(y);
                    setSelectedIndex(i);
                    break;
                }
            }
        }
        return selected;
    }

    public List<OctagonFrame> getShapes(){
        return this.shapes;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void pushUndone(OctagonFrame of) {
        undoneShapes.add(of);
    }

    /**
     * Returns a copy, so callers can move it without moving the frame. The result is null with no
     * selection or a negative index, and an index above 7 throws on the array.
     */
    public Vertex getExtendedHandle(int thirdIndex) {
        if (thirdIndex > -1 && this.selectedIndex > -1) {
            Vertex point = new Vertex(this.shapes.get(this.selectedIndex).points[thirdIndex].getPosX(), this.shapes.get(this.selectedIndex).points[thirdIndex].getPosY());
            // Pushes the point 160 outward for the default layout: indexes 0 to 2 move left, 4 to
            // 6 move right, 3 gets y + 160 and 7 gets y - 160; point 3 at (200,300) becomes
            // (200,460).
            switch (thirdIndex) {
                case 0:
                    point.setPosX(point.getPosX() - 160);
                    break;
                case 1:
                    point.setPosX(point.getPosX() - 160);
                    break;
                case 2:
                    point.setPosX(point.getPosX() - 160);
                    break;
                case 3:
                    point.setPosY(point.getPosY() + 160);
                    break;
                case 4:
                    point.setPosX(point.getPosX() + 160);
                    break;
                case 5:
                    point.setPosX(point.getPosX() + 160);
                    break;
                case 6:
                    point.setPosX(point.getPosX() + 160);
                    break;
                case 7:
                    point.setPosY(point.getPosY() - 160);
                    break;
            }
            return point;
        }

        return null;
    }

    public List<Path> getPaths(){
        return this.paths;
    }

    public void moveSelectedShape(int x, int y){
        // Each vertex gets this offset twice below, because handle and point share one Vertex in
        // Context-built frames: lastX 150 and x 171 give diffX 10 and a 20-pixel move. Halving
        // truncates toward zero, so -3 gives -1.
        int diffX = (x - this.lastX)/2;
        int diffY = (y - this.lastY)/2;

        if (this.selectedIndex > -1 ){

            this.shapes.get(this.selectedIndex).updateCenterX();
            this.shapes.get(this.selectedIndex).updateCenterY();
            int cx = this.shapes.get(this.selectedIndex).getMinX();
            int ax = this.shapes.get(this.selectedIndex).getMaxX();
            int cy = this.shapes.get(selectedIndex).getMinY();
            int by = this.shapes.get(selectedIndex).getMaxY();

            // Only a touch more than 20 inside the bounds moves the frame; for the default frame x
            // must lie strictly between 120 and 280.
            if (cx+20<x && x<ax-20){
                if (cy+20<y && y<by-20){
                    for (int i = 0 ; i < 8 ; i++){
                        this.shapes.get(this.selectedIndex).points[i].setPosX(this.shapes.get(this.selectedIndex).points[i].getPosX() + diffX);
                        this.shapes.get(this.selectedIndex).points[i].setPosY(this.shapes.get(this.selectedIndex).points[i].getPosY() + diffY);

                        this.shapes.get(this.selectedIndex).handles.get(i).setX(this.shapes.get(this.selectedIndex).handles.get(i).getX()+diffX);
                        this.shapes.get(this.selectedIndex).handles.get(i).setY(this.shapes.get(this.selectedIndex).handles.get(i).getY()+diffY);
                    }
                }
            }
        }
    }

    public boolean hasShapes(){
        return this.shapes.size()>0;
    }

    public void clearInstance(){
        instance = null;
    }

    public boolean undo(){
        boolean canUndo = true;
        if (shapes.size()>0){
            OctagonFrame lastShape = shapes.remove(shapes.size()-1);
            this.decrementCounter();
            // After the decrement, counter equals the new shape count, so the last Path goes: with
            // 3 shapes, counter becomes 2 and paths.remove(2) drops the third.
            paths.remove(this.getCounter());
            this.pushUndone(lastShape);
            // With 3 shapes and selection 2 this gives -1, while selection 0 stays.
            if (this.selectedIndex >= shapes.size()){
                this.setSelectedIndex(-1);
            }
        }else{
         canUndo = false;
        }
        return canUndo;
    }

    public boolean redo(){
        boolean canRedo = true;
        if(undoneShapes.size()>0){
            // Restores the most recently undone frame; addShape gives it a new empty Path, which
            // drawShapes refills, and bumps the counter.
            this.addShape(undoneShapes.remove(undoneShapes.size()-1));
        }else{
            canRedo = false;
        }
        return canRedo;
    }
}
