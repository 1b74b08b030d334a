package com.quasania.makemeold.photoeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasania.makemeold.editor.callback.BitmapReadyCallback;
import com.quasania.makemeold.editor.model.BrushListener;

import java.util.Random;

/**
 * The editor's canvas: the photo in its source view (id 1, fitted and centred), with the sticker,
 * text and brush layers added over it. It shows the photo through a filter and renders the
 * photo's area with every layer for saving.
 */
public class PhotoEditorView extends RelativeLayout {
    private final ImageView source;
    /**
     * The photo without filter, and the bitmap last shown through a filter. A bitmap in the
     * source that is not the filtered one was set from outside and becomes the new original.
     */
    private Bitmap original;
    private Bitmap filtered;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setId(1);
        source.setAdjustViewBounds(true);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(source, params);
    }

    public ImageView getSource() {
        return source;
    }

    /**
     * Shows the photo through filter, always starting from the unfiltered photo; NONE shows it as
     * it is.
     */
    public void applyOperation(BrushListener filter, int imageWidth, int imageHeight,
                               int viewWidth, int viewHeight) {
        Bitmap shown = sourceBitmap();
        if (shown == null) {
            return;
        }
        if (shown != filtered) {
            original = shown;
        }
        filtered = filter == BrushListener.NONE ? original : filter(original, filter);
        source.setImageBitmap(filtered);
        updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
    }

    /**
     * Hands the photo as shown to callback.
     */
    public void requestBitmap(BitmapReadyCallback callback) {
        callback.onBitmapReady(sourceBitmap());
    }

    /**
     * Draws this view with every layer and crops it to the area where the photo is shown.
     */
    public Bitmap createBitmap(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(all));
        if (imageWidth <= 0 || imageHeight <= 0) {
            return all;
        }
        Rect area = fit(imageWidth, imageHeight, getWidth(), getHeight());
        return Bitmap.createBitmap(all, area.left, area.top, area.width(), area.height());
    }

    /**
     * Sizes the source view, and the brush layers aligned to it, to the image size fitted inside
     * the view size and centred. Does nothing while a size is unknown.
     */
    public void updateImageBounds(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Rect area = fit(imageWidth, imageHeight, viewWidth, viewHeight);
        LayoutParams params = (LayoutParams) source.getLayoutParams();
        if (params.width != area.width() || params.height != area.height()) {
            params.width = area.width();
            params.height = area.height();
            source.setLayoutParams(params);
        }
    }

    private Bitmap sourceBitmap() {
        Drawable drawable = source.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * The width x height area shrunk, keeping its shape, to fit boxWidth x boxHeight, centred
     * in that box.
     */
    private static Rect fit(int width, int height, int boxWidth, int boxHeight) {
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        int left = (boxWidth - w) / 2;
        int top = (boxHeight - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * The colour matrix with the given channel scales and offsets.
     */
    private static ColorMatrix channels(float r, float g, float b, float dr, float dg, float db) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, dr,
                0, g, 0, 0, dg,
                0, 0, b, 0, db,
                0, 0, 0, 1, 0});
    }

    /**
     * Scales the distance from mid grey by amount.
     */
    private static ColorMatrix contrast(float amount) {
        float shift = 128 * (1 - amount);
        return channels(amount, amount, amount, shift, shift, shift);
    }

    private static ColorMatrix saturation(float amount) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(amount);
        return matrix;
    }

    /**
     * Stretches each channel from its darkest to its brightest value in pixels onto 0..255.
     */
    private static ColorMatrix levels(int[] pixels) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int pixel : pixels) {
            for (int c = 0; c < 3; c++) {
                int v = (pixel >> (16 - 8 * c)) & 0xFF;
                min[c] = Math.min(min[c], v);
                max[c] = Math.max(max[c], v);
            }
        }
        float[] scale = new float[3];
        float[] shift = new float[3];
        for (int c = 0; c < 3; c++) {
            scale[c] = max[c] > min[c] ? 255f / (max[c] - min[c]) : 1;
            shift[c] = max[c] > min[c] ? -min[c] * scale[c] : 0;
        }
        return channels(scale[0], scale[1], scale[2], shift[0], shift[1], shift[2]);
    }

    /**
     * A new bitmap of photo through filter: a colour matrix, then for some filters a tone curve,
     * a vignette (darker towards the corners) or grain (seeded, so always the same noise).
     */
    private static Bitmap filter(Bitmap photo, BrushListener filter) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        ColorMatrix matrix = new ColorMatrix();
        float gamma = 1;
        int posterLevels = 0;
        float vignette = 0;
        int grain = 0;
        switch (filter) {
            case AUTO_FIX:
                matrix = levels(pixels);
                matrix.postConcat(saturation(1.2f));
                break;
            case BRIGHTNESS:
                matrix = channels(1, 1, 1, 50, 50, 50);
                break;
            case FILL_LIGHT:
                gamma = 0.6f;
                break;
            case BLACK_WHITE:
                matrix = saturation(0);
                matrix.postConcat(contrast(1.8f));
                break;
            case CONTRAST:
                matrix = contrast(1.5f);
                break;
            case VIGNETTE:
                vignette = 0.7f;
                break;
            case GRAIN:
                grain = 40;
                break;
            case DOCUMENTARY:
                matrix = saturation(0);
                matrix.postConcat(contrast(1.2f));
                vignette = 0.5f;
                grain = 12;
                break;
            case GRAY_SCALE:
                matrix = saturation(0);
                break;
            case SEPIA:
                matrix = new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case DUE_TONE:
                // The brightness picks a colour between dark blue (20, 30, 90) and gold
                // (255, 200, 80).
                matrix = saturation(0);
                matrix.postConcat(channels(235 / 255f, 170 / 255f, -10 / 255f, 20, 30, 90));
                break;
            case TINT:
                matrix = channels(1.05f, 0.8f, 1.05f, 15, 0, 15);
                break;
            case NEGATIVE:
                matrix = channels(-1, -1, -1, 255, 255, 255);
                break;
            case TEMPERATURE:
                matrix = channels(1.15f, 1.02f, 0.8f, 15, 5, 0);
                break;
            case SATURATE:
                matrix = saturation(1.8f);
                break;
            case POSTERIZE:
                posterLevels = 4;
                break;
            case CROSS_PROCESS:
                matrix = channels(1.3f, 1.1f, 0.7f, -38, -5, 45);
                break;
            case LOMISH:
                matrix = saturation(1.4f);
                matrix.postConcat(contrast(1.3f));
                vignette = 0.8f;
                break;
            default:
                break;
        }
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            float out = 255 * (float) Math.pow(v / 255f, gamma);
            if (posterLevels > 0) {
                float step = 255f / (posterLevels - 1);
                out = Math.round(Math.round(v / step) * step);
            }
            curve[v] = clamp(out);
        }
        float[] m = matrix.getArray();
        Random random = new Random(filter.ordinal());
        float cx = width / 2f;
        float cy = height / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int pixel = pixels[i];
                float r = Color.red(pixel);
                float g = Color.green(pixel);
                float b = Color.blue(pixel);
                float[] rgb = {
                        m[0] * r + m[1] * g + m[2] * b + m[4],
                        m[5] * r + m[6] * g + m[7] * b + m[9],
                        m[10] * r + m[11] * g + m[12] * b + m[14]};
                float light = 1;
                if (vignette > 0) {
                    float dx = (x - cx) / cx;
                    float dy = (y - cy) / cy;
                    light = 1 - vignette * (dx * dx + dy * dy) / 2;
                }
                int noise = grain > 0 ? random.nextInt(2 * grain + 1) - grain : 0;
                for (int c = 0; c < 3; c++) {
                    rgb[c] = curve[clamp(rgb[c])] * light + noise;
                }
                pixels[i] = Color.argb(Color.alpha(pixel), clamp(rgb[0]), clamp(rgb[1]), clamp(rgb[2]));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
