/*
 * Turns touch gestures into stroke paths. A down builds a Stroke whose Paint copies the current
 * colour, opacity and size, moves add smoothed curves to it, and up or cancel moves it onto
 * strokes and empties redoStrokes. Because each Stroke keeps its own Paint, a setter changes only
 * strokes begun after the call. onDraw paints the committed strokes and then the one in progress,
 * and the EditorApi listener, when set, hears startBrush at each down and endBrush at each commit.
 */
package com.quasania.makemeold.photoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.quasania.makemeold.editor.callback.EditorApi;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of finger strokes in the brush colour, size and opacity. Each finished stroke is kept
 * with its own paint, so undo and redo take back and restore the last one.
 */
public class BrushDrawingView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken back by undo, the most recently undone at the end. A newly finished stroke
     * empties it, so redo only works after undo with no drawing in between.
     */
    private final List<Stroke> redoStrokes = new ArrayList<>();
    /**
     * The stroke being drawn, null between gestures, so moves and ups without a preceding down are
     * ignored.
     */
    private Stroke current;
    private int brushColor = Color.WHITE;
    private float brushSize = 25;
    private int opacity = 255;
    /**
     * The previous touch point, used as the control point of the next curve.
     */
    private float lastX;
    private float lastY;
    private EditorApi listener;

    public BrushDrawingView(Context context) {
        super(context);
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    /**
     * Alpha of the strokes that start later, from 0 to 255.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Told as a stroke starts and as it ends.
     */
    public void setBrushViewChangeListener(EditorApi listener) {
        this.listener = listener;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Example: strokes A, B, C; two undos leave A and move C, then B, to redo; one redo
            // takes B back, giving A, B.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in list order, so later strokes cover earlier ones.
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(brushColor, opacity, brushSize);
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.startBrush();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Curves through the midpoints keep the line smooth.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    // The curves end at midpoints. Example: last (0, 0), touch (10, 20): the curve
                    // bends at (0, 0) and ends at (5, 10), and (10, 20) becomes the next control
                    // point.
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Joins the last midpoint to the final touch point, which no curve reaches.
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    redoStrokes.clear();
                    current = null;
                    if (listener != null) {
                        listener.endBrush();
                    }
                }
                break;
            default:
                // Other actions, such as extra pointers, are consumed without redrawing.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * One stroke's path and the paint it was drawn with.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        Stroke(int color, int alpha, float size) {
            paint.setColor(color);
            // Paint.setColor also sets alpha from the colour, so this call must come after it for
            // opacity to take effect.
            paint.setAlpha(alpha);
            // STROKE draws the path as a line instead of filling the area it encloses.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(size);
        }
    }
}
