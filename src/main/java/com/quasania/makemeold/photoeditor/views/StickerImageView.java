/*
 * Draws a bitmap sticker through a shared transform matrix and lets the user move, rotate,
 * stretch, pinch and horizontally mirror it while edit mode is on. setBitmap sizes and centers the
 * picture once. After that only onTouchEvent changes matrix. onDraw maps the bitmap's four corners
 * through matrix to draw the outline and to place the stretch, flip and rotate handle rects, which
 * the touch code then hit-tests. ACTION_DOWN or ACTION_POINTER_DOWN picks at most one mode flag,
 * ACTION_MOVE applies it, and ACTION_UP or ACTION_CANCEL clears them all.
 */
package com.quasania.makemeold.photoeditor.views;

import static android.graphics.Matrix.MSCALE_X;
import static android.graphics.Matrix.MSCALE_Y;
import static android.graphics.Matrix.MSKEW_X;
import static android.graphics.Matrix.MSKEW_Y;
import static android.graphics.Matrix.MTRANS_X;
import static android.graphics.Matrix.MTRANS_Y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.quasania.makemeold.R;

public class StickerImageView extends StickerView {
    private Paint strokePaint;
    /**
     * Distance from startCenter to the first pointer at the previous stretch step; each move
     * divides the new distance by it to get the step ratio.
     */
    private float lastDistance;
    private float lastX;
    private float lastY;
    /**
     * Half the bitmap's diagonal in bitmap pixels; a handle distance divided by it gives the size
     * ratio checked against minScale and maxScale.
     */
    private double halfDiagonal;
    private boolean isPinching = false;
    private boolean isScaling = false;
    private boolean isRotating = false;
    private boolean isDragging;
    private float lastAngle;
    private float bitmapWidth = 0.f;
    /**
     * Span when the second pointer went down; pinch steps compare against this fixed value, not
     * the previous move.
     */
    private float startPinchDistance;
    private Rect flipRect; // Horizontal
    private boolean isFlipped = false;
    /**
     * Shared by onDraw and the pinch branch, so neither allocates an array per call.
     */
    private final float[] matrixValues = new float[9];

    private void initPaints() {
        stretchRect = new Rect();
        flipRect = new Rect();
        rotateRect = new Rect();
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        // The screen width in pixels is the square area the sticker is centered in and sized
        // against.
        viewSize = getResources().getDisplayMetrics().widthPixels;
    }

    public StickerImageView(Context context) {
        super(context);
        initPaints();
    }

    private float distanceToCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - startCenter.x, event.getY(0) - startCenter.y);
    }

    private void updateHalfDiagonal() {
        halfDiagonal = Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2;
    }

    /**
     * The scale is the mean of a lower bound and an upper bound. The lower bound fits the longer
     * side to viewSize/8, or is 1 if that side is smaller. The upper bound fits it to viewSize, or
     * stays 1 if the side is larger. Example: viewSize 1080 and a 400x300 bitmap give 135/400 =
     * 0.3375 and 1080/400 = 2.7, so the scale is 1.51875 about (200, 150), followed by a shift of
     * (340, 390).
     */
    private void setBitmap(Bitmap bitmap) {
        // The reset drops any earlier move, rotation, scale or mirror, so a new bitmap starts
        // upright and centered.
        matrix.reset();
        this.bitmap = bitmap;
        updateHalfDiagonal();
        initBitmaps();
        int px = bitmap.getWidth();
        int py = bitmap.getHeight();
        this.bitmapWidth = px;
        float mCurrentScale = 1;
        float minScale = 0;
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            float mDefaultScale = viewSize/8;
            if (bitmap.getWidth() < mDefaultScale) {
                minScale = 1;
            } else {
                minScale = 1.f *  mDefaultScale / bitmap.getWidth();
            }
            if (bitmap.getWidth() <= viewSize) {
                mCurrentScale = 1.f * viewSize / bitmap.getWidth();
            }
        } else {
            float mDefaultScale = viewSize/8;
            if (bitmap.getHeight() < mDefaultScale) {
                minScale = 1;
            } else {
                minScale = 1.f * mDefaultScale / bitmap.getHeight();
            }

            if (bitmap.getHeight() <= viewSize) {
                mCurrentScale = 1.f * viewSize / bitmap.getHeight();
            }
        }
        mCurrentScale = (minScale + mCurrentScale) / 2;
        matrix.preScale(mCurrentScale, mCurrentScale, px / 2, py / 2);
        // The shift comes after scaling about the bitmap's own center, so that center lands on
        // (viewSize/2, viewSize/2) whatever the scale.
        matrix.postTranslate(viewSize / 2 - px / 2, viewSize / 2 - py / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            matrix.getValues(matrixValues);
            // Corner (x, y) maps to x' = MSCALE_X*x + MSKEW_X*y + MTRANS_X and y' = MSKEW_Y*x +
            // MSCALE_Y*y + MTRANS_Y. f0 is (0,0), f1 (w,0), f2 (0,h) and f3 (w,h), so the corners
            // follow any rotation or mirror.
            float offsetX = (matrixValues[MSCALE_X] * 0 + matrixValues[MSKEW_X] * 0);

            float f0_x = matrixValues[MTRANS_X] + offsetX;
            float f0_y = matrixValues[MTRANS_Y] +
                    (matrixValues[MSKEW_Y] * 0 +
                            matrixValues[MSCALE_Y] * 0);

            float f1_x = matrixValues[MTRANS_X] +
                    (matrixValues[MSCALE_X] * bitmap.getWidth() +
                            matrixValues[MSKEW_X] * 0);
            float f1_y = matrixValues[MTRANS_Y] +
                    (matrixValues[MSKEW_Y] * bitmap.getWidth() +
                            matrixValues[MSCALE_Y] * 0);

            float f2_x = matrixValues[MTRANS_X] +
                    (matrixValues[MSCALE_X] * 0 +
                            matrixValues[MSKEW_X] * bitmap.getHeight());
            float f2_y = matrixValues[MTRANS_Y] +
                    (matrixValues[MSKEW_Y] * 0 +
                            matrixValues[MSCALE_Y] * bitmap.getHeight());

            float f3_x = matrixValues[MTRANS_X] +
                    (matrixValues[MSCALE_X] * bitmap.getWidth() +
                            matrixValues[MSKEW_X] * bitmap.getHeight());
            float f3_y = matrixValues[MTRANS_Y] +
                    (matrixValues[MSKEW_Y] * bitmap.getWidth() +
                            matrixValues[MSCALE_Y] * bitmap.getHeight());

            canvas.save();
            if(inEdit) {
                // The background uses the same matrix and is drawn first, so it sits under the
                // sticker.
                if (background != null) {
                    canvas.drawBitmap(background, matrix, null);
                }
            }
            canvas.drawBitmap(bitmap, matrix, null);

            // Handles are centered on corners: stretch on f3, flip on f0, rotate on f2. They are
            // rebuilt even outside edit mode.
            stretchRect.left = (int) (f3_x - stretchWidth / 2);
            stretchRect.right = (int) (f3_x + stretchWidth / 2);
            stretchRect.top = (int) (f3_y - stretchHeight / 2);
            stretchRect.bottom = (int) (f3_y + stretchHeight / 2);

            flipRect.left = (int) (f0_x - flipWidth / 2);
            flipRect.right = (int) (f0_x + flipWidth / 2);
            flipRect.top = (int) (f0_y - flipHeight / 2);
            flipRect.bottom = (int) (f0_y + flipHeight / 2);

            rotateRect.left = (int) (f2_x - rotateWidth / 2);
            rotateRect.right = (int) (f2_x + rotateWidth / 2);
            rotateRect.top = (int) (f2_y - rotateHeight / 2);
            rotateRect.bottom = (int) (f2_y + rotateHeight / 2);

            if(inEdit) {
                canvas.drawLine(f0_x, f0_y, f1_x, f1_y, strokePaint);
                canvas.drawLine(f1_x, f1_y, f3_x, f3_y, strokePaint);
                canvas.drawLine(f2_x, f2_y, f3_x, f3_y, strokePaint);
                canvas.drawLine(f2_x, f2_y, f0_x, f0_y, strokePaint);

                canvas.drawBitmap(stretchBitmap, null, stretchRect, null);
                canvas.drawBitmap(flipBitmap, null, flipRect, null);
                canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
            }

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode the event is not consumed, so it goes on to views underneath.
        if (!this.inEdit) {
            return false;
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Order decides overlaps: stretch beats flip, flip beats rotate, and any handle
                // beats a drag.
                if (isOnStretchHandle(event)) {
                    isScaling = true;
                    updateCenters(event);
                    lastDistance = distanceToCenter(event);
                    return true;
                } else if (isEventInRect(event, flipRect)) {
                    PointF c = new PointF();
                    computeCenter(c);
                    // Mirrors along x about the point computeCenter fills in. This acts on
                    // tap-down alone and starts no gesture mode.
                    matrix.postScale(-1, 1, c.x, c.y);
                    isFlipped = !isFlipped;
                    invalidate();
                    return true;
                } else if(isOnRotateHandle(event)) {
                    isRotating = true;
                    lastAngle = calcAngle(event);
                    updateCenters(event);
                    return true;
                }

                else if (isInsideBitmap(event)) {
                    isDragging = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the span exceeds 10 px. Either way, drag, stretch and
                // rotate end until the next ACTION_DOWN.
                if (calcSpan(event) > 10) {
                    startPinchDistance = calcSpan(event);
                    isPinching = true;
                    updateCenters(event);
                } else {
                    isPinching = false;
                }

                isDragging =  false;
                isScaling = false;
                isRotating = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if(!isPinching) {
                    float scale;
                    if (!isScaling) {
                        if(isDragging) {
                            float ex = event.getX(0);
                            float ey = event.getY(0);

                            matrix.postTranslate(ex - lastX, ey - lastY);

                            lastX = ex;
                            lastY = ey;

                            invalidate();
                            return true;
                        }  else if(isRotating) {
                            // Named scale but holds the doubled angle change, applied about
                            // endCenter. Resetting lastAngle makes each step add only the new
                            // change.
                            scale = (calcAngle(event) - lastAngle) * 2;
                            matrix.postRotate(scale, endCenter.x, endCenter.y);
                            lastAngle = calcAngle(event);
                            invalidate();
                            return true;
                        }  else {
                            // No mode is set, for example after a pointer-down span of 10 px or
                            // less, so the move is consumed without touching matrix.
                            return true;
                        }
                    }
                    // Example: lastDistance 200 and a new distance 220 give a step of 1.1.
                    scale = distanceToCenter(event) / lastDistance;
                    // If distance over halfDiagonal is already at minScale while shrinking, or at
                    // maxScale while growing, the step becomes 1 and lastDistance is kept. If the
                    // finger has also left the stretch handle, scaling stops for the rest of the
                    // gesture.
                    if (!((distanceToCenter(event) / halfDiagonal <= minScale && scale < 1) || (distanceToCenter(event) / halfDiagonal >= maxScale && scale > 1))) {
                        lastDistance = distanceToCenter(event);
                    } else if (!isOnStretchHandle(event)) {
                        isScaling = false;
                        scale = 1;
                    } else {
                        scale = 1;
                    }
                    matrix.postScale(scale, scale, startCenter.x, startCenter.y);

                } else {
                    float scale;
                    float scaleDiff = calcSpan(event);
                    // Spans under 10 px give no step. Otherwise the ratio to the start span is
                    // damped to 9%: start 200 and span 300 give 1.045. Because that factor is
                    // applied again on every move, the sticker keeps growing while the span stays
                    // wider.
                    if(scaleDiff == 0 || scaleDiff < 10) {
                        scale = 1;
                    } else {
                        scale = 1 + (scaleDiff/startPinchDistance - 1)*0.09f;
                    }

                    // The size estimate is the bitmap's width on screen, from matrix's scale.
                    // With bitmapWidth 400 shown 600 wide and scale 1.045 it is about 1.57.
                    matrix.getValues(matrixValues);
                    float curr = (float) Math.hypot(matrixValues[MSCALE_X], matrixValues[MSKEW_Y]) * bitmapWidth;
                    // bitmapWidth cancels, so currentScale is the x-axis scale in matrix times the
                    // proposed step.
                    float currentScale = (curr * scale)/bitmapWidth;
                    if (!((currentScale <= minScale && scale < 1) || (currentScale >= maxScale && scale > 1))) {
                        lastDistance = distanceToCenter(event);
                    } else {
                        scale = 1;
                    }
                    matrix.postScale(scale, scale, startCenter.x, startCenter.y);

                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every mode is cleared, so the next gesture must choose again on ACTION_DOWN.
                isPinching = false;
                isScaling = false;
                isRotating = false;
                isDragging = false;
                return true;
        }
        return true;
    }

    /**
     * Public way to load a new picture; it hands straight to setBitmap, which resets matrix.
     */
    public void setImageResource(Bitmap bitmap) {
        setBitmap(bitmap);
    }
}
