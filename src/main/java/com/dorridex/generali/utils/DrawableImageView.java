/*
 * Draws freehand paths (action mode 1) or edits octagon frames (action mode 2) on top of the
 * image, and stores those shapes as marking rows in a database. Touches are routed by action type:
 * type 1 adds to the active store, type 2 opens the comment dialog for the saved shape under the
 * finger, and type 3 makes onDraw show numbered comment markers. In mode 1, DrawingState keeps a
 * Path list and a PointList list in step, and its mode counter indexes the path being drawn.
 * setmActionMode must run before any touch or draw, because it is what assigns pathStore or
 * objectStore. Shaders.initShader must run before mode 2 touches. Shapes are saved as "x:y;" point
 * strings numbered after the highest saved path number, and the loaders parse that same format
 * back.
 */
package com.dorridex.generali.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;
import com.dorridex.generali.database.MarkingDbTransaction;
import com.dorridex.generali.database.MarkingInfoDb;
import com.dorridex.generali.errors.ExceptionFormatter;
import com.dorridex.generali.fragments.CommentsDialogFragment;
import com.dorridex.generali.model.DrawingState;
import com.dorridex.generali.model.OctagonFrame;
import com.dorridex.generali.model.PointList;
import com.dorridex.generali.model.ShapeEditor;
import com.dorridex.generali.model.Settings2;
import com.dorridex.generali.model.Vertex;

import java.util.ArrayList;
import java.util.List;

public class DrawableImageView extends ImageView {

    /**
     * Used for every database call; the constructors also cast it to the activity that hosts the
     * comment dialog.
     */
    Context context;
    /** Objects **/
    Paint strokePaint;
    Paint textPaint;
    public String drawingName;
    public DrawingState pathStore;
    public ShapeEditor objectStore;
    /**
     * Index of the handle returned by objectStore.dragHandleTo on touch down; -1 means no handle
     * is selected, and onDraw then skips the shaded circle.
     */
    int selectedIndex;
    /**
     * Set only once a long-held move starts dragging a whole shape, and cleared on up or cancel;
     * together with objectStore.isDragging it decides whether the cursor bitmap is drawn.
     */
    boolean dragging;
    Bitmap cursorBitmap;
    Bitmap commentBitmap;
    AppCompatActivity activity;
    /**
     * 1 selects path drawing through pathStore and 2 selects octagon editing through objectStore.
     * Any other value leaves both stores unused by drawing, touching and saving.
     */
    private int actionMode = 1;
    /**
     * 0 means no action: onDraw draws only the image, and touches are consumed without effect. 1
     * draws, 2 opens comments on touch, 3 draws comment markers.
     */
    private int actionType = 0;
    /**
     * Holds the last formatted exception text; every catch block writes it before logging.
     */
    private String errorMessage = "";

    public DrawableImageView(Context context)
    {
        super(context);
        this.context = context;
        // The context must be an AppCompatActivity or the cast throws during construction;
        // showCommentAt needs its support fragment manager.
        activity = (AppCompatActivity)context;
        initPaints();
    }
    public DrawableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        activity = (AppCompatActivity)context;
        initPaints();

    }
    public DrawableImageView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        activity = (AppCompatActivity)context;
        initPaints();
    }

    /**
     * The fields are static, so every instance of this view shares one shader, matrix and paint.
     * initShader must run before any mode 2 touch or handle highlight, because those paths use the
     * matrix and shader directly.
     */
    public static class Shaders
    {
        public static Matrix matrix;
        public static BitmapShader shader;
        public static Paint shaderPaint;

        public static void initShader(Bitmap image){
            // CLAMP repeats the edge pixels, so the highlight circle still shows colour when the
            // translated bitmap does not cover it.
            shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            matrix = new Matrix();
            shaderPaint = new Paint();
            shaderPaint.setShader(shader);
        }
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(12);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // These later calls override the black colour and the width of 12 set above, so paths are
        // stroked 4 px wide in this colour.
        strokePaint.setColor(Color.parseColor("#26c7f2"));
        strokePaint.setStrokeWidth(4);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);

        // Decoded once per view and reused on every frame.
        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        commentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.commentsmall);
        // Scaled to 50x50 so the fixed offsets in drawCommentMarkers (icon 40 px above the shape,
        // number 20 px right and 15 px above the top) place the number inside the icon.
        commentBitmap = Bitmap.createScaledBitmap(commentBitmap, 50, 50, true);
    }

    /********************************************************************************************** \
     *                                                                                             *
    \ *-------------------------------------- Helpers ---------------------------------------------*/

    /**
     * HELPER METHODS
     */

    private String serializeItem(int index){
        // Builds "x:y;" for each point; for points (10,20) and (30,40) the result is
        // "10:20;30:40;". The trailing ";" is harmless, because String.split drops trailing empty
        // strings when the loaders parse it. Any mode other than 1 or 2 gives "".
        String itemStr = "";
        if (getmActionMode() == 1) {
            // index refers to in-memory shapes, so the caller must loop over the list of the
            // current mode.
            PointList shape = pathStore.getShapes().get(index);
            for (int i = 0; i < shape.points.size(); i++) {
                itemStr += (shape.points.get(i).x + ":");
                itemStr += (shape.points.get(i).y + ";");
            }
        }
        if (getmActionMode() == 2) {
            OctagonFrame shape = objectStore.getShapes().get(index);
            for (int i = 0; i < shape.points.length; i++) {
                itemStr += (shape.points[i].getPosX() + ":");
                itemStr += (shape.points[i].getPosY() + ";");
            }
        }
        return itemStr;
    }
    /**
     * Hit-tests against shapes reloaded from the database, not against the shapes held in memory.
     * The first shape whose bounding box strictly contains the point opens the dialog. The marker
     * number is its 1-based position in the loaded list.
     */
    private void showCommentAt(int x, int y){

        boolean contains1 = false;
        boolean contains2 = false;
        if(getmActionMode() == 1){

            // ensure that they're in the borders
            ArrayList<PointList> shapes = getPointsOfPath();
            for(int i = 0; i < shapes.size(); i++) {
                // With offset 0 and strict comparisons, a touch exactly on a box edge misses; a
                // positive offset would widen every box.
                int offset =  0;
                int minX = shapes.get(i).getMinX();
                int maxX = shapes.get(i).getMaxX();
                int minY = shapes.get(i).getMinY();
                int maxY = shapes.get(i).getMaxY();

                contains1 = (((minX - offset) < x) && (x < (maxX + offset)));
                contains2 = (((minY - offset) < y) && (y < (maxY + offset)));

                // if true, are we within the shape ?
                if(contains1 && contains2){
                    // Position 0 becomes marker 1. In mode 1 the loaded list puts base-name rows
                    // before the temp_ rows, so numbering follows that order.
                    int markerNumber = i + 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt(CommentsDialogFragment.ARG_PATH_NUMBER, markerNumber);
                    bundle.putString(CommentsDialogFragment.ARG_IMAGE_PATH, drawingName);
                    FragmentManager fm = activity.getSupportFragmentManager();
                    CommentsDialogFragment dialogFragment = new CommentsDialogFragment ();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fm, "comment_dialog");
                    return;
                }
            }
        }

        if(getmActionMode() == 2){

            // ensure that they're in the borders
            ArrayList<OctagonFrame> shapes = getObjectList();
            // Same bounding-box test as mode 1, but over the octagon frames that getObjectList
            // parses.
            for(int i = 0; i < shapes.size(); i++) {
                int offset =  0;
                int minX = shapes.get(i).getMinX();
                int maxX = shapes.get(i).getMaxX();
                int minY = shapes.get(i).getMinY();
                int maxY = shapes.get(i).getMaxY();

                contains1 = (((minX - offset) < x) && (x < (maxX + offset)));
                contains2 = (((minY - offset) < y) && (y < (maxY + offset)));

                // if true, are we within the shape ?
                if(contains1 && contains2){
                    int markerNumber = i + 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt(CommentsDialogFragment.ARG_PATH_NUMBER, markerNumber);
                    bundle.putString(CommentsDialogFragment.ARG_IMAGE_PATH, drawingName);
                    FragmentManager fm = activity.getSupportFragmentManager();
                    CommentsDialogFragment dialogFragment = new CommentsDialogFragment ();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(fm, "comment_dialog");
                    return;
                }
            }
        }
    }
    /**
     * Works out the first marker number with the same rule saveDrawing uses, so the markers show
     * the path numbers a save would assign. It then draws an icon, a number and the outline for
     * each in-memory shape. It queries the database on every call, so every frame opens and closes
     * it.
     */
    private void drawCommentMarkers(Canvas canvas){

        MarkingDbTransaction db = null;
        ContentValues whereDic;

        // determine the number of the first marker from the saved paths
        int markerNumber = 1;
        try {
            db = MarkingDbTransaction.getInstance(context);

            // Always open database before query
            db.openDatabase();

            whereDic = new ContentValues();
            whereDic.put(MarkingInfoDb.imagePathColumn,drawingName.replace("temp_",""));
            // The maximum for the name with any "temp_" removed, plus 1. For example, a base
            // maximum of 3 gives 4.
            markerNumber = db.getMaxPathNumber(whereDic);
            markerNumber += 1;
            // Both branches run the same query on the full name and take its maximum + 1 when that
            // is above 1. For example, a full-name maximum of 5 gives 6, while 0 leaves 4 from the
            // base name. A start below 1 skips both branches.
            if(markerNumber > 1) {
                whereDic = new ContentValues();
                whereDic.put(MarkingInfoDb.imagePathColumn, drawingName);
                int temp = db.getMaxPathNumber(whereDic);
                temp += 1;
                if(temp > 1) {
                    markerNumber = temp;
                }
            }
            else if(markerNumber == 1) {
                whereDic = new ContentValues();
                whereDic.put(MarkingInfoDb.imagePathColumn, drawingName);
                int temp = db.getMaxPathNumber(whereDic);
                temp += 1;
                if(temp > 1) {
                    markerNumber = temp;
                }
            }

        } catch (Exception ex) {
            // On failure, markerNumber keeps the last value assigned, and the markers are still
            // drawn below.
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : drawCommentOnPath", null, "Error");
        }
        finally{
            if (db != null)
                db.closeDatabase();
        }

        if(actionMode == 1) {
            // The loop bound comes from getPaths while the shape comes from getShapes, so both
            // lists must stay the same length.
            for (int i = 0; i < pathStore.getPaths().size(); i++) {
                PointList shape = pathStore.getShapes().get(i);
                int centerX = (shape.getMinX() + shape.getMaxX()) / 2;
                // The icon's left edge sits on the horizontal centre of the bounding box and 40 px
                // above its top.
                canvas.drawBitmap(commentBitmap, centerX, (shape.getMinY() - 40), new Paint());
                canvas.drawText("" + markerNumber, centerX + 20, (shape.getMinY() - 15), textPaint);
                canvas.drawPath(pathStore.getPaths().get(i), strokePaint);
                markerNumber++;
            }
        }

        if(actionMode == 2) {
            // In mode 2 the loop bound and the shape both come from objectStore.getShapes, while
            // the outline comes from objectStore.getPaths at the same index.
            for (int i = 0; i < objectStore.getShapes().size(); i++) {
                OctagonFrame shape = objectStore.getShapes().get(i);
                int centerX = (shape.getMinX() + shape.getMaxX()) / 2;
                canvas.drawBitmap(commentBitmap, centerX, (shape.getMinY() - 40), new Paint());
                canvas.drawText("" + markerNumber, centerX + 20, (shape.getMinY() - 15), textPaint);
                canvas.drawPath(objectStore.getPaths().get(i), strokePaint);
                markerNumber++;
            }
        }
    }
    /**
     * Rebuilds PointLists from saved rows. If any row fails to parse, the exception is logged and
     * the shapes parsed before it are returned. An empty link parses to "", and parseInt("")
     * throws, so loading ends there.
     */
    private ArrayList<PointList> getPointsOfPath() {
        ArrayList<PointList> shapes = new ArrayList<PointList>();
        MarkingDbTransaction db = null;
        try {
            db = MarkingDbTransaction.getInstance(context);

            // Always open database before query
            db.openDatabase();

            List<Settings2> pathModels = new ArrayList<>();
            List<Settings2> tempModels = null;

            // For a temp_ drawing the base-name rows are read first, which fixes the order that
            // showCommentAt numbers.
            if (drawingName.contains("temp_")) {
                tempModels = db.getPathModelsByKey(MarkingInfoDb.imagePathColumn, drawingName.replace("temp_", ""));
            }

            if (tempModels != null)
                pathModels.addAll(tempModels);

            pathModels.addAll(db.getPathModelsByKey(MarkingInfoDb.imagePathColumn, drawingName));

            // map the results to shapes
            for (int i = 0; i < pathModels.size(); i++) {

                Settings2 pathModel = pathModels.get(i);
                PointList shape = new PointList();

                // deserialize the points
                String[] pointNodes = pathModel.getLink().split(";");
                for (String point : pointNodes) {
                    String[] coordinate = point.split(":");
                    // Each node must be "x:y" with integer parts; a missing ":" makes
                    // coordinate[1] throw, which the catch below handles.
                    shape.points.add(new Point(Integer.parseInt(coordinate[0]), Integer.parseInt(coordinate[1])));
                }

                shapes.add(shape);
            }

        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : getPointsOfPath", null, "Error");
        }
        finally{
            if (db != null)
                db.closeDatabase();
        }
        return shapes;
    }
    /**
     * Loads only rows for the exact drawingName; unlike getPointsOfPath, no temp_ base rows are
     * merged.
     */
    private ArrayList<OctagonFrame> getObjectList(){
        ArrayList<OctagonFrame> shapes = new ArrayList<OctagonFrame>();
        MarkingDbTransaction db = null;
        try {
            db = MarkingDbTransaction.getInstance(context);

            // Always open database before query
            db.openDatabase();

            List<Settings2> pathModels = db.getPathModelsByKey(MarkingInfoDb.imagePathColumn,drawingName);
            for(int i = 0 ; i < pathModels.size(); i++){
                Settings2 pathModel = pathModels.get(i);
                OctagonFrame shape = new OctagonFrame(context);
                int index = 0;
                String[] pointNodes = pathModel.getLink().split(";");
                for(String point : pointNodes ) {
                    String[] coordinate = point.split(":");
                    // Points fill the fixed-size points array in order. A row with more points
                    // than the array holds throws, and loading stops with the frames already
                    // built.
                    shape.points[index] = new Vertex(Integer.parseInt(coordinate[0]),Integer.parseInt(coordinate[1]));
                    index++;
                }
                shapes.add(shape);
            }

        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : getObjectList", null, "Error");
        }
        finally{
            if (db != null)
                db.closeDatabase();
        }
        return shapes;
    }
    /**
     * pathStore.mode counts the finished paths. Undo decrements it and removes that index from
     * both lists; for example, mode 3 becomes 2 and index 2 moves to the undo stacks. At 0 it
     * clamps and removes nothing.
     */
    public void undo() {
        // path mode

        if (getmActionMode() == 1) {
            // if state mode is less than 1 cannot undo
            try {
                pathStore.mode--;
                if (pathStore.mode < 0) {
                    pathStore.mode = 0;
                } else {
                    // The path and its PointList are removed at the same index so the two lists
                    // stay in step for serializeItem and drawCommentMarkers.
                    Path undo = pathStore.getPaths().remove(pathStore.mode);
                    PointList shape = pathStore.getShapes().remove(pathStore.mode);

                    // postInvalidate only schedules a redraw, so it can be called before the undo
                    // stacks are updated and from any thread.
                    postInvalidate();

                    // Add to the undo lists
                    pathStore.getUndoPaths().add(undo);
                    pathStore.getUndoShapes().add(shape);
                }
            } catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : undo", null, "Error");
            }
        }

        // object mode
        if (getmActionMode() == 2) {
            objectStore.undo();

            postInvalidate();
        }
    }
    /**
     * Pops the most recently undone path and shape together, appends them back, and advances mode
     * so it again equals the number of finished paths. It does nothing unless both undo stacks
     * hold items.
     */
    public void redo() {

        // path mode
        if (getmActionMode() == 1) {
            try {
                if (pathStore.getUndoPaths().size() > 0 && pathStore.getUndoShapes().size() > 0) {
                    Path redo = pathStore.getUndoPaths().remove(pathStore.getUndoPaths().size() - 1);
                    PointList shape = pathStore.getUndoShapes().remove(pathStore.getUndoShapes().size() - 1);

                    // Move the last undone path and shape back to the drawn lists
                    pathStore.getPaths().add( redo);
                    pathStore.getShapes().add(shape);

                    pathStore.mode++;

                    postInvalidate();
                }
            }catch (Exception ex) {
                errorMessage = ExceptionFormatter.format(ex);
                EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : redo", null, "Error");
            }
        }

        // object mode
        if (getmActionMode() == 2) {
            objectStore.redo();

            postInvalidate();
        }
    }
    /**
     * Inserts one row per in-memory shape of the current mode, numbered consecutively from the
     * same start drawCommentMarkers computes. For example, a start of 4 and three paths gives
     * numbers 4, 5 and 6. All rows go in a single insertPaths call after the loop, so an exception
     * while building them inserts nothing.
     */
    public void saveDrawing(String fileName, int status){

        MarkingDbTransaction db = null;

        try {
            db = MarkingDbTransaction.getInstance(context);

            // Always open database before query
            db.openDatabase();

            // determine the highest path number already saved for this drawing
            ContentValues whereDic = new ContentValues();
            whereDic.put(MarkingInfoDb.imagePathColumn,fileName.replace("temp_",""));
            // The maximum path number saved under the name with any "temp_" removed.
            int sameNames = db.getMaxPathNumber(whereDic);

            // continue numbering after the highest saved path number
            sameNames += 1;
            // As in drawCommentMarkers, the exact fileName's maximum + 1 wins whenever it is above
            // 1; otherwise numbering continues from the base name.
            if(sameNames > 1) {
                whereDic = new ContentValues();
                whereDic.put(MarkingInfoDb.imagePathColumn, fileName);
                int temp = db.getMaxPathNumber(whereDic);
                temp += 1;
                if(temp > 1) {
                    sameNames = temp;
                }
            }
            else if(sameNames == 1) {
                whereDic = new ContentValues();
                whereDic.put(MarkingInfoDb.imagePathColumn, fileName);
                int temp = db.getMaxPathNumber(whereDic);
                temp += 1;
                if(temp > 1) {
                    sameNames = temp;
                }
            }

            List<ContentValues> rowsToInsert = new ArrayList<>();
            if (getmActionMode() == 1) {

                // Counts getPaths, while serializeItem reads getShapes at the same index, so the
                // two lists must match in length.
                for (int i = 0; i < pathStore.getPaths().size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put(MarkingInfoDb.imagePathColumn, fileName );
                    cv.put(MarkingInfoDb.pathNumberColumn, sameNames );
                    cv.put(MarkingInfoDb.pathPointsColumn, serializeItem(i) );
                    // Stores the mode with each row so the rows can be read back as paths or
                    // octagon frames.
                    cv.put(MarkingInfoDb.drawingModeColumn, getmActionMode() );
                    cv.put(MarkingInfoDb.imageStatusColumn, status );
                    rowsToInsert.add(cv);

                    // increment pathnumber for the next row
                    sameNames++;
                }
            }
            if (getmActionMode() == 2) {
                for (int i = 0; i < objectStore.getShapes().size(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put(MarkingInfoDb.imagePathColumn, fileName );
                    cv.put(MarkingInfoDb.pathNumberColumn, sameNames );
                    cv.put(MarkingInfoDb.pathPointsColumn, serializeItem(i) );
                    cv.put(MarkingInfoDb.drawingModeColumn, getmActionMode() );
                    cv.put(MarkingInfoDb.imageStatusColumn, status );
                    rowsToInsert.add(cv);

                    // increment pathnumber for the next row
                    sameNames++;
                }
            }
            db.insertPaths(rowsToInsert);


        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : save", null, "Error");
        }
        finally{
            if (db != null)
                db.closeDatabase();
        }
    }
    /**
     * The parameter hides the drawingName field. Only rows whose image path equals it exactly are
     * deleted, so base-name rows of a temp_ drawing remain.
     */
    public void deleteDrawing(String drawingName){
        MarkingDbTransaction db = null;

        try {
            db = MarkingDbTransaction.getInstance(context);

            // Always open database before query
            db.openDatabase();

            // delete all rows that reference the drawing name
            ContentValues whereClause = new ContentValues();
            whereClause.put(MarkingInfoDb.imagePathColumn,drawingName);

            db.deleteImage(whereClause);

        } catch (Exception ex) {
            errorMessage = ExceptionFormatter.format(ex);
            EvidensFramework.logger.logEvent(errorMessage, "DrawableImageView : delete", null, "Error");
        }
        finally{
            if (db != null)
                db.closeDatabase();
        }
    }



    /********************************************************************************************** \
     *                                                                                             *
    \ *-------------------------------- Event Handler Overrides -----------------------------------*/

    /**
     * EVENT HANDLER METHODS OVERRIDES
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the shapes and markers are painted over it.
        super.onDraw(canvas);

        if (getmActionMode() == 1) {
            // In mode 1 only action types 1 and 3 draw anything; type 2 shows just the image.
            if(actionType == 1) {
                // redraw the paths
                for (Path path : pathStore.getPaths()) {
                    canvas.drawPath(path, strokePaint);
                }
            }
            else if(actionType == 3){
                // Draws the path outlines along with the markers, so the paths stay visible in
                // comment mode.
                drawCommentMarkers(canvas);
            }
        }

        else if (getmActionMode() == 2) {
            if(actionType == 1) {
                // redraw shapes
                objectStore.drawShapes(canvas, strokePaint, actionType);

                // draw a cursor if dragging
                if (objectStore.isDragging() && dragging)
                    canvas.drawBitmap(
                            cursorBitmap,
                            objectStore.getSelectedCenterX() - cursorBitmap.getWidth() / 2f,
                            objectStore.getSelectedCenterY() - cursorBitmap.getHeight() / 2f,
                            new Paint()
                    );

                // draw the shaded circle around the touched handle
                if (this.selectedIndex > -1 && objectStore.hasShapes()) {
                    Vertex extendedHandle = objectStore.getExtendedHandle(this.selectedIndex);
                    if (extendedHandle != null)
                        canvas.drawCircle(extendedHandle.getPosX(), extendedHandle.getPosY(), 80, Shaders.shaderPaint);
                }
            }
            else if(actionType == 3){
                drawCommentMarkers(canvas);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Coordinates are truncated to ints because the stores keep integer points.
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();


        // Only down, move, up and cancel are handled; any other action falls through and is still
        // consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if(getActionType() == 1 ) {
                    // create the path and shape only if the draw action was selected
                    switch (getmActionMode()) {

                        case 1:
                            Path path = new Path();
                            PointList shape = new PointList();

                            // The new path and shape are appended and then read back at
                            // pathStore.mode, so mode must equal the number of paths that existed
                            // before this append.
                            pathStore.getPaths().add(path);
                            pathStore.getShapes().add(shape);

                            pathStore.getPaths().get(pathStore.mode).moveTo(eventX, eventY);
                            pathStore.getShapes().get(pathStore.mode).points.add(new Point(eventX, eventY));

                            invalidate();

                            break;

                        case 2:
                            this.selectedIndex = -1; // signifies when no handles are selected
                            // The returned handle index drives moveHandle and the highlight until
                            // the finger lifts.
                            this.selectedIndex = objectStore.dragHandleTo(eventX, eventY);

                            // move the texture to follow the finger
                            Shaders.matrix.reset();
                            Vertex extendedHandle = objectStore.getExtendedHandle(this.selectedIndex);
                            if (extendedHandle != null) {
                                // The offset from the handle to the finger; translating by its
                                // negation brings the bitmap content under the finger into the
                                // circle drawn at the handle.
                                float leftOffset = event.getX() - extendedHandle.getPosX();
                                float topOffset = event.getY() - extendedHandle.getPosY();
                                Shaders.matrix.postTranslate(-leftOffset, -topOffset);
                                Shaders.shader.setLocalMatrix(Shaders.matrix);
                            }
                            invalidate();
                            break;
                    }
                }
                // show the comment dialog of the touched shape
                else if(getActionType() == 2){
                    // In comment mode a touch only opens the dialog; no path or handle is touched.
                    showCommentAt(eventX, eventY);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if(getActionType()== 1) {
                    switch (getmActionMode()) {

                        case 1:

                            // Extends the path opened on touch down, which sits at index mode
                            // until up or cancel advances it.
                            pathStore.getPaths().get(pathStore.mode).lineTo(eventX, eventY);
                            pathStore.getShapes().get(pathStore.mode).points.add(new Point(eventX, eventY));

                            invalidate();

                            break;

                        case 2:

                            objectStore.moveHandle(this.selectedIndex, eventX, eventY);

                            // move the texture to follow the finger
                            Shaders.matrix.reset();
                            Vertex extendedHandle = objectStore.getExtendedHandle(this.selectedIndex);
                            if (extendedHandle != null) {
                                float leftOffset = event.getX() - extendedHandle.getPosX();
                                float topOffset = event.getY() - extendedHandle.getPosY();
                                Shaders.matrix.postTranslate(-leftOffset, -topOffset);
                                Shaders.shader.setLocalMatrix(Shaders.matrix);
                            }

                            // drag a shape
                            if (event.getEventTime() - event.getDownTime() > 2000L) {
                                objectStore.selectShapeAt(eventX, eventY);
                                if (objectStore.isDragging()) {
                                    objectStore.moveSelectedShape(eventX, eventY);
                                    this.dragging = true;
                                }
                            }
                            invalidate();
                            break;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up, so an interrupted stroke is still kept as a finished
            // path.
            case MotionEvent.ACTION_UP:
                if(getActionType()== 1) {
                    if (getmActionMode() == 1) {
                        // close() joins the last point back to the first, and mode++ commits the
                        // path, so undo and the next stroke use the following index.
                        pathStore.getPaths().get(pathStore.mode).close();
                        pathStore.mode++;
                    }
                    if (getmActionMode() == 2) {
                        // Clearing the selection stops onDraw drawing the highlight circle after
                        // the finger lifts.
                        this.selectedIndex = -1;
                        if (objectStore.isDragging())
                            objectStore.setDragging(false);
                        this.dragging = false;
                    }
                }
                break;
        }
        // Always returning true keeps the rest of the gesture coming to this view, even when
        // action type 0 ignores it.
        return true;
    }



    /********************************************************************************************** \
     *                                                                                             *
    \ *-------------------------------------- Variables --------------------------------------------*/

    public int getActionType() {
        return actionType;
    }
    public int getmActionMode() {
        return actionMode;
    }
    /**
     * 1 draws with the current mode, 2 opens comment dialogs on touch, and 3 draws numbered
     * comment markers; other values disable both.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
    /**
     * Assigns the store for the chosen mode from its getInstance and calls clearInstance on the
     * other store if one exists, so switching modes discards the other mode's unsaved shapes.
     * Values other than 1 or 2 only change the field.
     */
    public void setmActionMode(int actionMode) {
        this.actionMode = actionMode;
        if (actionMode == 1) {
            pathStore = DrawingState.getInstance();
            if (objectStore != null)
                objectStore.clearInstance();

        }
        if (actionMode == 2) {
            objectStore = ShapeEditor.getInstance();
            if (pathStore != null)
                pathStore.clearInstance();
        }
    }
}
