/*
 * Draws a text label onto a copy of a background bitmap and lets the user drag, rotate, stretch
 * and pinch it in edit mode through a shared transform matrix. setTextAndColor or setImageResource
 * decodes a background and calls setBitmap, which keeps the image as sourceBitmap and centers it
 * unscaled. Each onDraw replaces bitmap with a fresh copy of sourceBitmap and fits and draws the
 * text on it through textCanvas. It then draws that copy with matrix and places the stretch and
 * rotate handles at two corners. onTouchEvent picks a mode on pointer-down, applies it on move and
 * clears the modes on up or cancel.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import com.quasania.makemeold.R;

public class StickerTextView extends StickerView {
    private Paint strokePaint;
    private TextPaint textPaint;
    private float lastDistance;
    private float lastX;
    private float lastY;
    /**
     * The background as decoded; onDraw copies it every frame so the text lands on a clean image.
     */
    private Bitmap sourceBitmap;
    private double halfDiagonal;
    private boolean isPinching = false;
    private boolean isScaling = false;
    private boolean isRotating = false;
    private boolean isDragging;
    private float lastAngle;
    private float bitmapWidth = 0.f;
    private float startPinchDistance;
    private Canvas textCanvas;
    private String text = "";
    /**
     * Set once a drag step moves the pointer 0.5 px or more on either axis; cleared when a body
     * tap starts a drag.
     */
    private boolean hasMoved = false;
    private int textColor = Color.BLACK;
    private DisplayMetrics displayMetrics;

    private void init() {
        textMode = true;
        displayMetrics = getResources().getDisplayMetrics();
        // Only rotate and stretch rects are built; this view has no flip handle.
        rotateRect = new Rect();
        stretchRect = new Rect();
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        viewSize = displayMetrics.widthPixels;
        textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, displayMetrics));
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        text = "";
    }

    public StickerTextView(Context context) {
        super(context);
        init();
    }

    private float distanceToCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - startCenter.x, event.getY(0) - startCenter.y);
    }

    private void updateHalfDiagonal() {
        halfDiagonal = Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2;
    }

    /**
     * Resets matrix, then centers the bitmap. For a 600x200 bitmap and viewSize 1080 the shift is
     * (240, 440).
     */
    private void setBitmap(Bitmap bitmap) {
        matrix.reset();

        // save the original source bitmap
        this.sourceBitmap = bitmap;

        // make bitmap with alpha channel
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // init canvas
        textCanvas = new Canvas(this.bitmap);

        updateHalfDiagonal();
        initBitmaps();
        int px = this.bitmap.getWidth();
        int py = this.bitmap.getHeight();
        this.bitmapWidth = px;
        // Only a translation is applied, so the background first shows at its own pixel size.
        matrix.postTranslate((viewSize / 2) - px / 2, viewSize / 2 - py / 2);
        invalidate();
    }

    /**
     * Sets the text size first, then the baseline. The size grows 1 sp at a time until the text
     * width reaches the bitmap width minus 15 dp, up to 24 sp. An empty string always ends at 24
     * sp.
     */
    private void drawTextToCanvas() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float paddingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f,  displayMetrics);
        float availableSpace = bitmap.getWidth() - paddingWidth;

        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, displayMetrics));
        float i = 1;
        // Each pass tests the size left by the previous pass before setting i. The loop therefore
        // stops on the first size whose width reaches availableSpace, which can overshoot the
        // space by that one step. The last value set is i = 24.
        while(i < 25 && textPaint.measureText(text) < availableSpace) {
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, i, displayMetrics));
            i+= 1;
        }

        // textCenter is the full glyph height, descent minus the negative ascent. The block height
        // adds leading plus 30% of that height.
        float textCenter = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        float totalHeight = textCenter + textPaint.getFontMetrics().leading + textCenter*0.3f;

        // The CENTER alignment at half the width centers the text horizontally. The baseline sits
        // textCenter below the top of a vertically centered block. Example: height 200, textCenter
        // 40 and leading 0 give a block of 52 and a baseline of 40 + 74 = 114.
        textCanvas.drawText(text, bitmap.getWidth()/2,
                textCenter + (bitmap.getHeight() - totalHeight)/2,
                textPaint);
    }

    /**
     * Swaps in sticker_empty_bg, and setBitmap centers it again.
     */
    public void setTextAndColor(String text, int color) {
        this.text = text;
        textColor = color;
        textPaint.setColor(color);
        // Because setBitmap resets matrix, changing text or color also drops any drag, rotation or
        // scale made so far.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_empty_bg);
        setBitmap(b);
        invalidate();
    }

    /**
     * As the first argument of PaintFlagsDrawFilter, this clears no paint flags, while anti-alias
     * and bitmap filtering are forced on both canvases.
     */
    private static final int dstIn = 0;
    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap != null) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            // The corners (0,0), (w,0), (0,h) and (w,h) are mapped through matrix's affine entries
            // as f0 to f3. Computing them before the copy below is fine because the copy has the
            // source's size.
            float offsetX =
                    (matrixValues[MSCALE_X] * 0 +
                            matrixValues[MSKEW_X] * 0);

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
                canvas.drawBitmap(background, matrix, null);
            }

            // replace main bitmap
            bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A new mutable copy each frame keeps text from earlier draws or earlier strings from
            // piling up. textCanvas must point at the copy before drawTextToCanvas writes to it.
            textCanvas.setBitmap(bitmap);
            textCanvas.setDrawFilter(new PaintFlagsDrawFilter(dstIn,
                    Paint.ANTI_ALIAS_FLAG |
                            Paint.FILTER_BITMAP_FLAG));

            canvas.setDrawFilter(new PaintFlagsDrawFilter(dstIn,
                    Paint.ANTI_ALIAS_FLAG |
                            Paint.FILTER_BITMAP_FLAG));

            drawTextToCanvas();
            canvas.drawBitmap(bitmap, matrix, null);
            // The rects are rebuilt each draw, so hit tests use the last frame. This one is on
            // corner (w,h) with stretchBitmap, and rotateRect is on (0,h) with rotateBitmap.
            stretchRect.left = (int) (f3_x - stretchWidth / 2);
            stretchRect.right = (int) (f3_x + stretchWidth / 2);
            stretchRect.top = (int) (f3_y - stretchHeight / 2);
            stretchRect.bottom = (int) (f3_y + stretchHeight / 2);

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

                canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
            }

            canvas.restore();
        }
    }

    /**
     * Time in milliseconds of the last tap recorded by the 200 ms rule below.
     */
    private long lastTapTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.inEdit) {
            return false;
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Stretch is checked first, then rotate, then the body, so a handle over the
                // sticker wins over a drag.
                if (isOnStretchHandle(event)) {
                    isScaling = true;
                    lastAngle = calcAngle(event);
                    updateCenters(event);
                    lastDistance = distanceToCenter(event);
                    return true;
                } else if(isOnRotateHandle(event)) {
                    isRotating = true;
                    lastAngle = calcAngle(event);
                    updateCenters(event);
                    return true;
                } else if (isInsideBitmap(event)) {
                    isDragging = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);

                    hasMoved = false;
                    isPinching = false;
                    long clickTime = System.currentTimeMillis();

                    Log.d("BubbleTextView", "" + (clickTime - lastTapTime));

                    // lastTapTime only advances when more than 200 ms have passed, so a burst of
                    // quick taps keeps the first tap's time.
                    if(clickTime - lastTapTime > 200) {
                        lastTapTime = clickTime;
                    }

                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the span exceeds 10 px; drag, stretch and rotate end
                // either way.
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
                            // hasMoved latches: once any step moves 0.5 px or more on an axis, it
                            // stays true for the rest of the drag.
                            hasMoved = hasMoved || !(Math.abs(ex - lastX) < 0.5f && Math.abs(ey - lastY) < 0.5f);

                            matrix.postTranslate(ex - lastX, ey - lastY);

                            lastX = ex;
                            lastY = ey;
                        } else if(isRotating) {
                            // The doubled angle change is applied about endCenter. Drag and rotate
                            // then fall through to the shared invalidate rather than returning
                            // early.
                            scale = (calcAngle(event) - lastAngle) * 2;
                            matrix.postRotate(scale, endCenter.x, endCenter.y);
                            lastAngle = calcAngle(event);

                        } else {
                            // No mode is set, for example after a pointer-down span of 10 px or
                            // less, so the move is consumed with no change and no redraw.
                            return true;
                        }
                    } else {
                        // A lastDistance of 200 and a new distance of 220 give 1.1. At minScale
                        // while shrinking or maxScale while growing, measured as distance over
                        // halfDiagonal, the step is 1 and lastDistance is kept. Leaving the handle
                        // then ends scaling.
                        scale = distanceToCenter(event) / lastDistance;
                        if (!((distanceToCenter(event) / halfDiagonal <= minScale && scale < 1) || (distanceToCenter(event) / halfDiagonal >= maxScale && scale > 1))) {
                            lastDistance = distanceToCenter(event);
                        } else if (!isOnStretchHandle(event)) {
                            isScaling = false;
                            scale = 1;
                        } else {
                            scale = 1;
                        }
                        matrix.postScale(scale, scale, startCenter.x, startCenter.y);
                    }

                } else {
                    float scale;
                    float scaleDiff = calcSpan(event);
                    if(scaleDiff == 0 || scaleDiff < 10) {
                        scale = 1;
                    } else {
                        // Damped against the fixed start span: start 200 and span 300 give 1.045
                        // on every move, so the text keeps growing while the fingers stay apart.
                        scale = 1 + (scaleDiff/startPinchDistance - 1)*0.09f;
                    }

                    // The size is estimated from the bitmap's width on screen over bitmapWidth.
                    float[] matrixValues = new float[9];
                    matrix.getValues(matrixValues);
                    float curr = (float) Math.hypot(matrixValues[MSCALE_X], matrixValues[MSKEW_Y]) * bitmapWidth;
                    // bitmapWidth cancels, leaving matrix's x-axis scale times the step, which is
                    // then clamped against minScale and maxScale.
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
                isPinching = false;
                isScaling = false;
                isRotating = false;
                isDragging = false;

                return true;
        }
        return true;
    }

    @Override
    public void setImageResource(int drawable) {
        matrix.reset();
        Bitmap b = BitmapFactory.decodeResource(getResources(), drawable);
        setBitmap(b);
    }
}
