/*
 * Draws an optional foreground Drawable on top of a LinearLayoutCompat's background and children,
 * placed by a gravity inside either the whole view or its padded area. The constructor reads the
 * drawable, the gravity and the inside-padding flag from styled attributes. onLayout and
 * onSizeChanged raise the boundsChanged flag, and draw recomputes the drawable's bounds only while
 * that flag is set. State, hotspot and jump-to-state changes are forwarded to the drawable, and
 * verifyDrawable accepts it so its own invalidations reach this view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {

    /**
     * Null means no foreground; setForeground then also marks the view as not drawing.
     */
    private Drawable foreground;

    /**
     * Container and result rectangles for Gravity.apply, kept as fields so draw allocates nothing
     * on each frame.
     */
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();

    /**
     * FILL stretches the drawable over the whole container whatever its intrinsic size.
     */
    private int foregroundGravity = Gravity.FILL;

    /**
     * When true the bounds cover the full view, when false they are inset by the padding; read
     * only when draw recomputes bounds.
     */
    protected boolean foregroundInsidePadding = true;

    /**
     * Raised by onLayout and onSizeChanged, cleared by draw; setForeground does not raise it and
     * only requests layout.
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.ForegroundLinearLayout,
                        defStyleAttr,
                        0);
        // Falls back to the field's FILL default when the attribute is absent.
        foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            // Routed through setForeground so the callback, drawable state and will-not-draw flag
            // are set up the same way as at runtime.
            setForeground(d);
        }

        foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        a.recycle();
    }


    @Override
    public void draw(Canvas canvas) {
        // The parent draws first, so the foreground is painted over the background and children.
        super.draw(canvas);

        final Drawable foreground = this.foreground;
        if (foreground != null) {
            final Drawable foregroundDrawable = foreground;

            if (this.boundsChanged) {
                this.boundsChanged = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;

                // Example: a 200x100 view with padding 10 on each side and the flag false gives
                // selfBounds (10,10,190,90); a 24x24 drawable with CENTER gravity then lands at
                // (88,38,112,62).
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (this.foregroundInsidePadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                Gravity.apply(foregroundGravity, foregroundDrawable.getIntrinsicWidth(), foregroundDrawable.getIntrinsicHeight(), selfBounds, overlayBounds);
                foregroundDrawable.setBounds(overlayBounds);
            }

            // When no recompute was needed, the drawable is drawn with the bounds from the last
            // recompute.
            foregroundDrawable.draw(canvas);
        }
    }


    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Forwarding the touch point lets a hotspot-aware drawable centre its feedback there;
        // setHotspot exists on Drawable from API 21.
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables receive the view's state, so pressed or focused looks follow the
        // view.
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR-ing keeps a pending true from onSizeChanged alive through a later layout pass
        // reporting no change.
        this.boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.boundsChanged = true;
    }

    @Override
    public void setForeground(Drawable newForeground) {
        if (this.foreground != newForeground) {
            if (this.foreground != null) {
                // The old drawable is detached and its scheduled frames cancelled so it can no
                // longer invalidate or animate this view.
                this.foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }
            this.foreground = newForeground;
            if (newForeground != null) {
                // Turns drawing on even when the layout has no background, otherwise draw would be
                // skipped.
                setWillNotDraw(false);
                newForeground.setCallback(this);
                if (newForeground.isStateful()) {
                    newForeground.setState(getDrawableState());
                }
                if (this.foregroundGravity == Gravity.FILL) {
                    {
                        Rect padding = new Rect();
                        newForeground.getPadding(padding);
                    }
                }
            } else {
                setWillNotDraw(true);
            }

            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // Missing axes get defaults: CENTER_VERTICAL alone becomes START|CENTER_VERTICAL, and
            // FILL already holds both axes so it stays unchanged. The comparison above uses the
            // value before these defaults are added.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the foreground lets its invalidateSelf and scheduleSelf calls be honoured by
        // this view.
        return super.verifyDrawable(who) || (who == this.foreground);
    }
}
