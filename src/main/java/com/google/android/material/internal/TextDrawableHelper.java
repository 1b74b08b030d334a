package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A helper for drawables with {@link c.a.b.b.w.d}s.
 **/
public class TextDrawableHelper {

  /**
   * A delegate that is notified when the text or its state changes.
   */
  public interface TextDrawableDelegate {
    void onTextChanged();

    boolean onStateChange(int[] state);

    int[] getState();
  }

  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  @Nullable private c.a.b.b.w.d textAppearance;

  /**
   * Both callbacks mark the cached width dirty and tell the delegate, if it is still reachable,
   * that the text changed.
   */
  private final c.a.b.b.w.f fontCallback =
      new c.a.b.b.w.f() {
        @Override
        public void a(int result) {
          textWidthDirty = true;
          TextDrawableDelegate delegate = delegateRef.get();
          if (delegate != null) {
            delegate.onTextChanged();
          }
        }

        @Override
        public void a(@NonNull Typeface tf, boolean fontResolvedSynchronously) {
          if (fontResolvedSynchronously) {
            // Do not need to handle the case when the font is retrieved synchronously.
            return;
          }
          textWidthDirty = true;
          TextDrawableDelegate delegate = delegateRef.get();
          if (delegate != null) {
            delegate.onTextChanged();
          }
        }
      };

  private float textWidth;
  private boolean textWidthDirty = true;

  /** The weak reference of the {@link TextDrawableDelegate}. */
  @NonNull private WeakReference<TextDrawableDelegate> delegateRef = new WeakReference<>(null);

  /** Creates a new helper with the delegate. */
  public TextDrawableHelper(@Nullable TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  /**
   * Null text measures as 0.
   */
  private float measureTextWidth(@Nullable CharSequence text) {
    if (text == null) {
      return 0f;
    }

    float textAdvance = textPaint.measureText(text, 0, text.length());
    return textAdvance;
  }

  /**
   * While the cache is clean this returns the cached width whatever text is passed. Call
   * setTextWidthDirty(true) when the text changes.
   */
  public float getTextWidth(String text) {
    if (!textWidthDirty) {
      return textWidth;
    }

    textWidth = measureTextWidth(text);
    textWidthDirty = false;
    return textWidth;
  }

  /** Returns the {@link TextPaint} object used for the text. */
  @NonNull
  public TextPaint getTextPaint() {
    return textPaint;
  }

  @Nullable
  public c.a.b.b.w.d getTextAppearance() {
    return textAppearance;
  }

  /** Update font-related component of the {@link TextDrawableHelper}. */
  public void updateMeasureState(@NonNull Context context) {
    // textAppearance must be set first; it is dereferenced without a null check.
    textAppearance.b(context, textPaint, fontCallback);
  }

  /**
   * Sets the {@link c.a.b.b.w.d} to use for measuring and drawing the text.
   */
  public void setTextAppearance(
      @Nullable c.a.b.b.w.d textAppearance, Context context) {
    // Passing the same instance does nothing. A null appearance leaves the paint as it was but
    // still notifies the delegate.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.c(context, textPaint, fontCallback);
        TextDrawableDelegate delegate = delegateRef.get();
        if (delegate != null) {
          // The paint takes the delegate's drawable state before the second appearance call runs.
          textPaint.drawableState = delegate.getState();
        }

        textAppearance.b(context, textPaint, fontCallback);
        textWidthDirty = true;
      }

      // Update the delegate.
      TextDrawableDelegate delegate = delegateRef.get();
      if (delegate != null) {
        delegate.onTextChanged();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  /** Sets the view delegate for this drawable. */
  public void setDelegate(@Nullable TextDrawableDelegate delegate) {
    // Held weakly so the helper does not keep the delegate alive; every use checks get() for null.
    this.delegateRef = new WeakReference<>(delegate);
  }

  public void setTextWidthDirty(boolean dirty) {
    this.textWidthDirty = dirty;
  }
}
