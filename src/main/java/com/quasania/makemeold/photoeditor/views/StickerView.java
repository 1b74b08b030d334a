package com.quasania.makemeold.photoeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quasania.makemeold.R;
import com.quasania.makemeold.editor.callback.OperationListener;

/**
 * Base of the image and text stickers: one bitmap shown through matrix, the handle icons and the
 * hit tests and geometry that their touch handling uses. Subclasses draw and fill the handle
 * rects in onDraw.
 */
public abstract class StickerView extends ImageView implements EditableView {
    /**
     * Colour of background, the highlight drawn under the sticker while it is in edit.
     */
    private static final int HIGHLIGHT_COLOR = 0x40FFFFFF;

    protected final Matrix matrix = new Matrix();
    protected Bitmap bitmap;
    /**
     * A translucent fill the size of bitmap, made by initBitmaps.
     */
    protected Bitmap background;
    protected boolean inEdit;
    /**
     * True for text stickers.
     */
    protected boolean textMode;
    /**
     * Side of the square the sticker starts centred in; subclasses set the screen width.
     */
    protected int viewSize;
    /**
     * Hit areas of the corner handles, set by the subclass on every draw.
     */
    protected Rect stretchRect;
    protected Rect rotateRect;
    protected Bitmap stretchBitmap;
    protected Bitmap flipBitmap;
    protected Bitmap rotateBitmap;
    protected float stretchWidth;
    protected float stretchHeight;
    protected float flipWidth;
    protected float flipHeight;
    protected float rotateWidth;
    protected float rotateHeight;
    /**
     * The pivots of scaling and rotation, set to the sticker centre by updateCenters.
     */
    protected final PointF startCenter = new PointF();
    protected final PointF endCenter = new PointF();
    /**
     * Limits of the size, as the finger's distance from the centre over half the bitmap
     * diagonal, which is the sticker's scale while the finger is on the corner. Stickers start
     * between about 0.5 and 3.5 (text at 1), so both limits leave room to shrink and to grow.
     */
    protected float minScale = 0.3f;
    protected float maxScale = 5f;

    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
    }

    /**
     * Loads the handle icons once and makes background for the current bitmap.
     */
    protected void initBitmaps() {
        if (stretchBitmap == null) {
            stretchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_stretch);
            flipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_flip);
            rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
            stretchWidth = stretchBitmap.getWidth();
            stretchHeight = stretchBitmap.getHeight();
            flipWidth = flipBitmap.getWidth();
            flipHeight = flipBitmap.getHeight();
            rotateWidth = rotateBitmap.getWidth();
            rotateHeight = rotateBitmap.getHeight();
        }
        background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        background.eraseColor(HIGHLIGHT_COLOR);
    }

    protected boolean isEventInRect(MotionEvent event, Rect rect) {
        return rect != null && rect.contains((int) event.getX(0), (int) event.getY(0));
    }

    protected boolean isOnStretchHandle(MotionEvent event) {
        return isEventInRect(event, stretchRect);
    }

    protected boolean isOnRotateHandle(MotionEvent event) {
        return isEventInRect(event, rotateRect);
    }

    /**
     * Maps the first pointer back through matrix and tests it against the bitmap bounds.
     */
    protected boolean isInsideBitmap(MotionEvent event) {
        Matrix inverse = new Matrix();
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] point = {event.getX(0), event.getY(0)};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * Fills center with the bitmap centre as matrix shows it.
     */
    protected void computeCenter(PointF center) {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        center.set(point[0], point[1]);
    }

    /**
     * Distance between the first two pointers, 0 with one pointer.
     */
    protected float calcSpan(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Half the angle in degrees of the first pointer around the sticker centre. Callers double
     * the change before rotating, so the sticker turns as far as the finger does.
     */
    protected float calcAngle(MotionEvent event) {
        PointF center = new PointF();
        computeCenter(center);
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - center.y, event.getX(0) - center.x)) / 2;
    }

    /**
     * Sets startCenter and endCenter to the sticker centre.
     */
    protected void updateCenters(MotionEvent event) {
        computeCenter(startCenter);
        endCenter.set(startCenter);
    }

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public OperationListener getOperationListener() {
        return operationListener;
    }
}
