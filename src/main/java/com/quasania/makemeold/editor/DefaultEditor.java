/*
 * Drives a PhotoEditorView by adding sticker image and text views and creating brush drawing
 * views. Each added view is recorded in a ViewUndoManager, so undo, redo and clearAll work on
 * whole views. The optional EditorListener is told when a layer is added and when a brush session
 * starts or stops. Brush settings take effect only after startBrush has created a brush view, and
 * are then copied onto every later brush view. Export goes from editorView.requestBitmap to
 * BitmapTaskCallback, then to a background SaveTask that renders the image and reports to the
 * ResultCallback.
 */
package com.quasania.makemeold.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.quasania.makemeold.editor.config.EditorConfig;
import com.quasania.makemeold.editor.callback.BitmapReadyCallback;
import com.quasania.makemeold.editor.callback.EditorApi;
import com.quasania.makemeold.editor.callback.EditorListener;
import com.quasania.makemeold.editor.callback.OperationListener;
import com.quasania.makemeold.editor.callback.ResultCallback;
import com.quasania.makemeold.editor.model.BrushListener;
import com.quasania.makemeold.editor.model.LayerListener;
import com.quasania.makemeold.editor.model.SaveOptions;
import com.quasania.makemeold.photoeditor.views.BrushDrawingView;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;
import com.quasania.makemeold.photoeditor.views.StickerImageView;
import com.quasania.makemeold.photoeditor.views.StickerTextView;
import com.quasania.makemeold.util.ViewUndoManager;

public class DefaultEditor implements EditorApi {

    /**
     * Package-private so that the nested SaveTask can reach it through its editor reference when
     * it renders the export.
     */
    final PhotoEditorView editorView;
    private final Context context;

    /**
     * Undo and redo stack of whole views, kept apart from the per-stroke history inside each
     * BrushDrawingView.
     */
    private final ViewUndoManager history;

    /**
     * The current brush layer. It is null until the first startBrush or createBrushView call, and
     * every brush setter does nothing while it is null.
     */
    private BrushDrawingView brushView;

    /**
     * Each flag records that its value was set explicitly. createBrushView copies only those
     * values onto a new brush view and otherwise leaves the view's own defaults in place.
     */
    private boolean brushColorSet = false;
    private boolean brushSizeSet = false;
    private boolean brushOpacitySet = false;

    private int brushColor;
    private int brushOpacity;
    /**
     * This starting value reaches a brush view only after setBrushSize has succeeded once.
     */
    private float brushSize = 25;

    private EditorListener listener;

    public DefaultEditor(EditorConfig config) {
        this.context = config.context;
        this.editorView = config.photoEditorView;
        this.history = new ViewUndoManager();
    }

    /**
     * The listener captures imageView. When this sticker reports an operation, history removes it
     * from editorView as an IMAGE layer and notifies whatever listener is set at that moment.
     */
    private StickerImageView createImageView() {
        final StickerImageView imageView = new StickerImageView(context);
        OperationListener operationListener = new OperationListener() {
            @Override
            public void onOperation() {
                history.removeTrackedView(editorView, imageView, LayerListener.IMAGE, listener);
            }
        };
        imageView.setOperationListener(operationListener);
        imageView.setInEdit(true);
        return imageView;
    }

    /**
     * Wired the same way as createImageView, except that removal is reported as a TEXT layer.
     */
    private StickerTextView createTextView() {
        final StickerTextView textView = new StickerTextView(context);
        OperationListener operationListener = new OperationListener() {
            @Override
            public void onOperation() {
                history.removeTrackedView(editorView, textView, LayerListener.TEXT, listener);
            }
        };
        textView.setOperationListener(operationListener);
        textView.setInEdit(true);
        return textView;
    }

    public View addImage(Bitmap desiredImage) {
        final StickerImageView imageView = createImageView();
        imageView.setImageResource(desiredImage);
        // The sticker layer spans the whole editor view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editorView.addView(imageView, params);
        // Recorded in history so that undo can take this view off again. The listener hears about
        // the view only after it is attached.
        history.trackView(imageView);
        if (null != listener) {
            listener.onAddView(LayerListener.IMAGE);
        }
        return imageView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View addText(String text, int colorCodeTextView) {
        final StickerTextView textView = createTextView();
        textView.setTextAndColor(text, colorCodeTextView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editorView.addView(textView, layoutParams);
        history.trackView(textView);
        if (null != listener) {
            listener.onAddView(LayerListener.TEXT);
        }
        return textView;
    }

    @Override
    public void startBrush() {
        // A new brush session invalidates any redo entries, so they are dropped before anything
        // new is recorded.
        history.clearRedo();
        // The brush view used so far is recorded before createBrushView replaces the field with a
        // fresh one, so an undo removes a finished brush layer as a whole.
        history.trackView(brushView);
        createBrushView();
        if (null != listener) {
            listener.onStartViewChange(LayerListener.BRUSH_DRAWING);
        }
    }

    /**
     * Ignored while no brush view exists, so a size set before startBrush is not remembered for
     * later brush views.
     */
    public void setBrushSize(float size) {
        if (null != brushView) {
            this.brushSize = size;
            this.brushSizeSet = true;
            brushView.setBrushSize(size);
        }
    }

    public void setBrushColor(int color) {
        if (null != brushView) {
            this.brushColor = color;
            this.brushColorSet = true;
            brushView.setBrushColor(color);
        }
    }

    /**
     * Returns at once and reports its outcome only through callback.
     */
    @SuppressLint("StaticFieldLeak")
    public void exportAsync(int imageWidth, int imageHeight, int viewWidth, int viewHeight,
                            SaveOptions saveOptions, ResultCallback callback) {
        editorView.requestBitmap(new BitmapTaskCallback(this,
                imageWidth, imageHeight, viewWidth, viewHeight, saveOptions, callback));
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void applyOperation(BrushListener filter, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        editorView.applyOperation(filter, imageWidth, imageHeight, viewWidth, viewHeight);
    }

    /**
     * Always undoes the last tracked change. With discard set, the redo entry that this undo
     * creates is dropped as well, so redo cannot bring it back.
     */
    public void undo(boolean discard) {

        // Remove in history
        history.undo(editorView, listener);

        // Clear redo
        if (discard) {
            // Must come after the undo call, because before that call there is no entry from this
            // undo to drop.
            history.dropLastRedo();
        }
    }

    @Override
    public void endBrush() {
        // Only notifies the listener. The brush view stays in place and is not recorded in history
        // until the next startBrush.
        if (null != listener) {
            listener.onStopViewChange(LayerListener.BRUSH_DRAWING);
        }
    }

    // Set brush opacity.

    public void setBrushOpacity(int progressOpacity) {
        if (null != brushView) {
            // Maps a slider value to an alpha value, truncating toward zero: 50 gives 127.5, which
            // is stored as 127, and 100 gives 255.
            this.brushOpacity = (int) (255 * (progressOpacity / 100.0));
            this.brushOpacitySet = true;
            brushView.setOpacity(brushOpacity);
        }
    }

    public void clearAll() {
        history.clearAll(editorView);
    }

    public ViewUndoManager getHistory() {
        return history;
    }

    public void redo() {
        history.redo(editorView, listener);
    }

    /**
     * Calling this directly, rather than through startBrush, neither clears redo entries nor
     * records the previous brush view in history.
     */
    public void createBrushView() {
        brushView = new BrushDrawingView(context);
        // Uses fixed view ids: this view takes id 2, and its top and bottom follow the sibling
        // whose id is 1.
        brushView.setId(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_TOP, 1);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        editorView.addView(brushView, params);
        brushView.setBrushViewChangeListener(this);
        // Reapplies only the values that were set explicitly, so a fresh view inherits the last
        // chosen color, size and opacity.
        if (brushColorSet) {
            brushView.setBrushColor(brushColor);
        }
        if (brushSizeSet) {
            brushView.setBrushSize(brushSize);
        }
        if (brushOpacitySet) {
            brushView.setOpacity(brushOpacity);
        }
        if (null != listener) {
            listener.onAddView(LayerListener.BRUSH_DRAWING);
        }
    }

    /**
     * Steps back one stroke inside the current brush view rather than a whole view in history, and
     * does nothing before a brush view exists.
     */
    public void undoBrush() {
        if (null != brushView) {
            brushView.undo();
        }
    }

    public void redoBrush() {
        if (null != brushView) {
            brushView.redo();
        }
    }

    /**
     * Holds the export sizes, options and result callback until editorView reports that its bitmap
     * is ready, then starts SaveTask with them.
     */
    class BitmapTaskCallback implements BitmapReadyCallback {
        final DefaultEditor editor;
        final int imageWidth, imageHeight;
        final int viewWidth, viewHeight;
        final SaveOptions options;
        final ResultCallback callback;

        BitmapTaskCallback(DefaultEditor editor, int imageWidth, int imageHeight,
                           int viewWidth, int viewHeight, SaveOptions options, ResultCallback callback) {
            this.editor = editor;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.options = options;
            this.callback = callback;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // Rendering happens in SaveTask off the main thread, using the sizes stored in this
            // callback.
            new SaveTask(this).execute();
        }

        class SaveTask extends AsyncTask<String, String, Exception> {
            final BitmapTaskCallback bitmapCallback;
            private Bitmap result;

            SaveTask(BitmapTaskCallback callback) {
                this.bitmapCallback = callback;
            }

            @SuppressLint( {"MissingPermission", "WrongThread"})
            @Override
            protected Exception doInBackground(String... strings) {

                try {
                    // Renders the export from the editor view using the stored image and view
                    // sizes. Any exception is returned instead of thrown, so onPostExecute can
                    // report it.
                    result = bitmapCallback.editor.editorView.createBitmap(
                            bitmapCallback.imageWidth, bitmapCallback.imageHeight,
                            bitmapCallback.viewWidth, bitmapCallback.viewHeight);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return exception;
                }


                return null;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                super.onPostExecute(exception);
                // This runs on the main thread. When the options ask for it, the views are cleared
                // before onSuccess receives the rendered bitmap.
                if (null == exception) {
                    if (bitmapCallback.options.isClearViewsEnabled()) {
                        bitmapCallback.editor.clearAll();
                    }
                    bitmapCallback.callback.onSuccess(result);
                } else {
                    bitmapCallback.callback.onFailure();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
    }
}
