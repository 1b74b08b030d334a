package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * A helper for drawables with {@link TextAppearance}s.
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

  @Nullable private TextAppearance textAppearance;

  /**
   * Both callbacks mark the cached width dirty and tell the delegate, if it is still reachable,
   * that the text changed.
   */
  private final TextAppearanceFontCallback fontCallback =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int result) {
          textWidthDirty = true;
          TextDrawableDelegate delegate = delegateRef.get();
          if (delegate != null) {
            delegate.onTextChanged();
          }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface tf, boolean fontResolvedSynchronously) {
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
  public TextAppearance getTextAppearance() {
    return textAppearance;
  }

  /** Update font-related component of the {@link TextDrawableHelper}. */
  public void updateMeasureState(@NonNull Context context) {
    // textAppearance must be set first; it is dereferenced without a null check.
    textAppearance.updateDrawState(context, textPaint, fontCallback);
  }

  /**
   * Sets the {@link TextAppearance} to use for measuring and drawing the text.
   */
  public void setTextAppearance(
      @Nullable TextAppearance textAppearance, Context context) {
    // Passing the same instance does nothing. A null appearance leaves the paint as it was but
    // still notifies the delegate.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, textPaint, fontCallback);
        TextDrawableDelegate delegate = delegateRef.get();
        if (delegate != null) {
          // The paint takes the delegate's drawable state before the second appearance call runs.
          textPaint.drawableState = delegate.getState();
        }

        textAppearance.updateDrawState(context, textPaint, fontCallback);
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
