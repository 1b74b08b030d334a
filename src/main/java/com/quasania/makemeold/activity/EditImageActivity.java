/*
 * Runs the photo-editing screen. It loads the image URI passed in the launching intent, lets the
 * user pick tools from a horizontal list, and swaps the bottom panels (stickers, sticker
 * backgrounds, filters, paint, text, confirm) through setPanel and ConstraintAnimator. A newly
 * added sticker or text is held in selectedView or activeView as a pending element until confirm
 * or cancel settles it, and the undo/redo buttons are rebuilt from the editor's history after each
 * change. Saving runs showAdThenSave, then saveImage, then exportAsync, then ImageSaver, and
 * finally opens or shares the file. The fitted image size and the layout size, measured once after
 * layout, go into every call that maps the image into the view.
 */
package com.quasania.makemeold.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.quasania.makemeold.R;
import com.quasania.makemeold.adapters.ColorPickerAdapter;
import com.quasania.makemeold.adapters.EditingToolsAdapter;
import com.quasania.makemeold.adapters.FilterAdapter;
import com.quasania.makemeold.adapters.FontAdapter;
import com.quasania.makemeold.adapters.StickerAdapter;
import com.quasania.makemeold.adapters.StickerBackgroundAdapter;
import com.quasania.makemeold.editor.DefaultEditor;
import com.quasania.makemeold.editor.config.EditorConfig;
import com.quasania.makemeold.editor.callback.EditorListener;
import com.quasania.makemeold.editor.callback.ResultCallback;
import com.quasania.makemeold.editor.model.BrushListener;
import com.quasania.makemeold.editor.model.SaveOptions;
import com.quasania.makemeold.action.ShapeAction;
import com.quasania.makemeold.ui.panel.ConfirmPanel;
import com.quasania.makemeold.ui.panel.FilterPanel;
import com.quasania.makemeold.ui.panel.PaintPanel;
import com.quasania.makemeold.ui.panel.PanelState;
import com.quasania.makemeold.ui.panel.PanelType;
import com.quasania.makemeold.ui.panel.StickerListPanel;
import com.quasania.makemeold.ui.panel.StickerPanel;
import com.quasania.makemeold.ui.panel.TextPanel;
import com.quasania.makemeold.listener.ActionListener;
import com.quasania.makemeold.listener.BitmapListener;
import com.quasania.makemeold.listener.CompleteListener;
import com.quasania.makemeold.listener.ElementListener;
import com.quasania.makemeold.listener.IntListener;
import com.quasania.makemeold.listener.ToolListener;
import com.quasania.makemeold.photoeditor.views.EditableView;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;
import com.quasania.makemeold.tool.ToolType;
import com.quasania.makemeold.util.ConstraintAnimator;
import com.quasania.makemeold.util.ImageSaver;
import com.quasania.makemeold.util.ViewUndoManager;

/**
 * Receives callbacks from the editor, the tool, sticker, filter and font adapters, the seek bars
 * and the click listeners, and sends them all to the single photoEditor built in initViews. The
 * adapters are created with this as listener during field initialisation, but they reach
 * photoEditor only through these callbacks, after onCreate has run initViews.
 */
public class EditImageActivity extends ConsentAdActivity
        implements EditorListener, View.OnClickListener, BitmapListener, ToolListener,
        ElementListener, ActionListener, CompleteListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Tag for the layer add, remove and change logs below.
     */
    private static final String logTag = EditImageActivity.class.getSimpleName();

    /**
     * Container whose width and height become viewWidth and viewHeight in loadBitmapSize.
     */
    private LinearLayout photoEditorLayout;

    private PhotoEditorView photoEditorView;
    private DefaultEditor photoEditor;

    private ConstraintLayout rootView;
    private ConstraintLayout paintView;
    private ConstraintLayout confirmView;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView undoDisabledButton;
    private ImageView redoDisabledButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private ImageView homeButton;
    private ImageView backButton;
    private ConstraintLayout saveDialog;
    private ConstraintLayout saveDialogSimplified;

    private ConstraintLayout loadDialog;
    private ImageView loadDialogImage;

    /**
     * setPanel moves the current value into previousPanel before each switch. hidePanels reads the
     * pair so that the text or sticker-list panel stays in place when the confirm panel opens over
     * it.
     */
    private PanelType currentPanel;
    private PanelType previousPanel;

    private RecyclerView toolsRecyclerView;
    private RecyclerView stickerRecyclerView;
    private RecyclerView filterRecyclerView;
    private RecyclerView stickerListRecyclerView;
    private RecyclerView textRecyclerView;

    /**
     * Each set goes to ConstraintAnimator together with the id of the panel view it moves. The
     * filter panel and the paint panel share filterPaintConstraints.
     */
    private final ConstraintSet stickerConstraints = new ConstraintSet();
    private final ConstraintSet stickerListConstraints = new ConstraintSet();
    private final ConstraintSet filterPaintConstraints = new ConstraintSet();
    private final ConstraintSet textConstraints = new ConstraintSet();

    /**
     * All adapters take this activity as their listener. filterAdapter is not final because
     * saveImage puts a new instance in the filter list after every export.
     */
    private final EditingToolsAdapter toolsAdapter = new EditingToolsAdapter(this);
    private FilterAdapter filterAdapter = new FilterAdapter(this);
    private final StickerAdapter stickerAdapter = new StickerAdapter(this);
    private final FontAdapter textAdapter = new FontAdapter(this);

    /**
     * The tool last chosen in onElement(ToolType). When it is BRUSH, the brush session is finished
     * with redoBrush before the next tool takes over.
     */
    private ToolType currentTool;

    /**
     * selectedView holds a pending sticker from onBitmap, and activeView holds pending text from
     * the add-text dialog. Each is non-null only between adding the element and confirm or cancel,
     * and onBackPressed uses them to choose between cancelling and leaving.
     */
    private View selectedView;
    private View activeView;

    private EditText addTextEditText;
    private RecyclerView addTextColorRecycler;
    private ConstraintLayout addTextDialog;
    private InputMethodManager inputMethodManager;
    /**
     * Colour for the next text element. onComplete resets it to white each time the dialog opens,
     * and the dialog's colour picker changes it.
     */
    private int textColor;

    /**
     * Size of the bitmap after it is fitted into photoEditorLayout. Zero means it has not been
     * measured yet, and loadImage relies on that to trigger measurement.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Measured size of photoEditorLayout. It is passed with the image size to updateImageBounds,
     * applyOperation and exportAsync.
     */
    private int viewWidth;
    private int viewHeight;

    private void showSaveDialog() {
        saveDialog.setVisibility(View.VISIBLE);
    }

    private void showSaveDialogSimplified() {
        saveDialogSimplified.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the saved file's URI to the system chooser as an ACTION_SEND stream, so the user picks
     * the app that receives it.
     */
    private void shareImage(Uri path) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share_image)));
    }

    /**
     * With animate false, as hidePanels calls it, the panel state is left alone and only false is
     * passed to ConstraintAnimator. A null sticker keeps the current background adapter, so the
     * list is rebuilt only when an element is given.
     */
    private void showStickerList(ShapeAction sticker, boolean animate) {
        if (animate) {
            setPanel(new StickerListPanel(), PanelType.StickerListPanel);
        }
        if (sticker != null) {
            stickerListRecyclerView.setAdapter(new StickerBackgroundAdapter(this, this, sticker));
        }
        // Runs on every call, whether or not the adapter was replaced.
        ConstraintAnimator.animateConstraintChange(stickerListConstraints, rootView, stickerListRecyclerView.getId(), animate);
    }

    /**
     * previousPanel must be updated before hidePanels, which reads both fields. hidePanels only
     * calls the show methods with false and setConfirmVisible(false), and neither of those calls
     * setPanel, so there is no recursion. Each PanelState then sets which top-bar buttons and the
     * tool list are shown.
     */
    private void setPanel(PanelState state, PanelType panelType) {
        previousPanel = currentPanel;
        currentPanel = panelType;
        hidePanels();
        homeButton.setVisibility(state.getHomeVisibility());
        backButton.setVisibility(state.getBackVisibility());
        toolsRecyclerView.setVisibility(state.getToolsVisibility());
        shareButton.setVisibility(state.getShareVisibility());
        saveButton.setVisibility(state.getSaveVisibility());
    }

    /**
     * Three paths lead to the save. With an ad loaded, the save waits until the ad is closed, and
     * the next ad is requested first. With an ad object that is not loaded yet, or with no ad
     * objects at all, the save starts at once. The listener is set again on every call, so it
     * always holds the shareImage value of the latest request.
     */
    private void showAdThenSave(final boolean shareImage) {
        if (adRequest != null && interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(adRequest);
                        saveImage(shareImage);
                    }
                });
                interstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                saveImage(shareImage);
            }
        } else {
            saveImage(shareImage);
        }
    }

    /**
     * Returns null when ImageSaver throws. A message is shown only if the exception carries one,
     * and the caller treats null as a failed write.
     */
    private Uri saveBitmapToUri(Bitmap bitmap) {
        Uri uri = null;
        try {
            uri = ImageSaver.saveBitmap(this, bitmap);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                showMessage(e.getMessage());
            }
        }
        return uri;
    }

    /**
     * 523 (save) and 524 (share) are the request codes that onPermissionResult matches. If the
     * permission is not yet held, nothing happens here, and the save is restarted from
     * onPermissionResult after a grant.
     */
    private void saveImage(final boolean shareImage) {
        // For example, a share request asks with code 524, and a grant later calls
        // showAdThenSave(true) again.
        if (ensurePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shareImage ? 524 : 523)) {
            showLoadingDialog();
            // The same two steps that onElement runs when leaving the brush, so a brush stroke in
            // progress is settled before the export reads the layers.
            if (currentPanel == PanelType.PaintPanel) {
                photoEditor.redoBrush();
                photoEditorView.updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
            }
            try {
                // The export runs asynchronously with the measured sizes. Both callbacks hide the
                // loading dialog, because it was shown just above.
                photoEditor.exportAsync(imageWidth, imageHeight, viewWidth, viewHeight, new SaveOptions(), new ResultCallback() {
                    @Override
                    public void onFailure() {
                        hideLoadingDialog();
                        showMessage(getText(R.string.label_image_failed_to_save));
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The buttons are refreshed both before and after clearAll, so they match
                        // the history at each stage.
                        updateUndoRedo();
                        hideLoadingDialog();
                        Uri path = saveBitmapToUri(bitmap);
                        if (path != null) {
                            // Only after the file is written are the editor's layers cleared and
                            // the exported bitmap made the new source image, so later edits start
                            // from the saved result.
                            photoEditor.clearAll();
                            updateUndoRedo();
                            photoEditorView.getSource().setImageBitmap(bitmap);
                            if (shareImage) {
                                showMessage(getText(R.string.label_image_saved));
                                shareImage(path);
                            } else {
                                showMessage(getText(R.string.label_image_saved));
                                // Opens the saved image with an ACTION_VIEW chooser that also
                                // lists the same intent as an initial choice. A failure here is
                                // only logged, because the file is already saved.
                                try {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    intent.setDataAndType(path, "image/*");
                                    Intent chooser = Intent.createChooser(intent, "Open created image");
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
                                    startActivity(chooser);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    if (e2.getMessage() != null) {
                                        Log.d("", e2.getMessage());
                                    }
                                }
                            }
                        }
                        // Runs whether or not the file was written. The filter list gets a new
                        // adapter, the editor filter is set back to BrushListener.NONE, and the
                        // brush tool is reopened if the paint panel was showing.
                        filterAdapter = new FilterAdapter(EditImageActivity.this);
                        filterRecyclerView.setAdapter(filterAdapter);
                        photoEditor.applyOperation(BrushListener.NONE, imageWidth, imageHeight, viewWidth, viewHeight);
                        if (currentPanel == PanelType.PaintPanel) {
                            onElement(ToolType.BRUSH);
                        }
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while the export is being started, as distinct from
                // failures reported through onFailure, and hides the loader those would otherwise
                // leave on screen.
                e.printStackTrace();
                hideLoadingDialog();
                if (e.getMessage() != null) {
                    showMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Has Glide fit the bitmap to the layout's current size with fitCenter and stores the
     * resulting dimensions. For example, a 1080x1920 bitmap in a 1080x1500 layout scales by
     * 1500/1920 = 0.78125 to about 844x1500. The result arrives asynchronously, so imageWidth and
     * imageHeight stay zero until onResourceReady runs.
     */
    private void loadBitmapSize(final Bitmap bitmap) {
        viewWidth = photoEditorLayout.getWidth();
        viewHeight = photoEditorLayout.getHeight();
        Glide.with(EditImageActivity.this)
                .asBitmap()
                .load(bitmap)
                .override(viewWidth, viewHeight)
                .fitCenter()
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageHeight = bitmap.getHeight();
                        imageWidth = bitmap.getWidth();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Showing switches to ConfirmPanel only if the view is not already visible. This keeps a
     * second call from overwriting previousPanel with ConfirmPanel. setPanel runs before the
     * visibility is set because its hidePanels step hides the confirm view. Hiding always applies.
     */
    private void setConfirmVisible(boolean visible) {
        if (!visible || confirmView.getVisibility() != View.VISIBLE) {
            if (visible) {
                setPanel(new ConfirmPanel(), PanelType.ConfirmPanel);
            }
            confirmView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The show methods share one pattern: true switches the panel state and animates the panel in,
     * while false only hands false to ConstraintAnimator.
     */
    private void showFilterPanel(boolean animate) {
        if (animate) {
            setPanel(new FilterPanel(), PanelType.FilterPanel);
        }
        ConstraintAnimator.animateConstraintChange(filterPaintConstraints, rootView, filterRecyclerView.getId(), animate);
    }

    /**
     * Shares its constraint set with the filter panel but targets paintView.
     */
    private void showPaintPanel(boolean animate) {
        if (animate) {
            setPanel(new PaintPanel(), PanelType.PaintPanel);
        }
        ConstraintAnimator.animateConstraintChange(filterPaintConstraints, rootView, paintView.getId(), animate);
    }

    private void showStickerPanel(boolean animate) {
        if (animate) {
            setPanel(new StickerPanel(), PanelType.StickerPanel);
        }
        ConstraintAnimator.animateConstraintChange(stickerConstraints, rootView, stickerRecyclerView.getId(), animate);
    }

    private void showTextPanel(boolean animate) {
        if (animate) {
            setPanel(new TextPanel(), PanelType.TextPanel);
        }
        ConstraintAnimator.animateConstraintChange(textConstraints, rootView, textRecyclerView.getId(), animate);
    }

    /**
     * Each action has an enabled and a disabled image, and exactly one of the pair is visible.
     * While the confirm view is showing, both pairs show the disabled image, so the history cannot
     * move while an element is pending.
     */
    private void updateUndoRedo() {
        ViewUndoManager history = photoEditor.getHistory();
        boolean redo = history.hasRedo();
        boolean undo = history.hasUndo();
        if (redo && confirmView.getVisibility() == View.GONE) {
            redoButton.setVisibility(View.VISIBLE);
            redoDisabledButton.setVisibility(View.GONE);
        } else {
            redoButton.setVisibility(View.GONE);
            redoDisabledButton.setVisibility(View.VISIBLE);
        }
        if (undo && confirmView.getVisibility() == View.GONE) {
            undoButton.setVisibility(View.VISIBLE);
            undoDisabledButton.setVisibility(View.GONE);
        } else {
            undoButton.setVisibility(View.GONE);
            undoDisabledButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes edit mode on the pending view and returns to the panel it came from. If both fields
     * are set, the text panel wins because it is handled second. Redo entries are then cleared, so
     * the confirmed element cannot be redone over. Both fields are reset and the image bounds are
     * refreshed.
     */
    private void applyEdit() {
        View v = null;
        if (selectedView != null) {
            showStickerPanel(true);
            v = selectedView;
        }
        if (activeView != null) {
            showTextPanel(true);
            v = activeView;
        }
        if (v != null) {
            ((EditableView) v).setInEdit(false);
        }
        photoEditor.getHistory().clearRedo();

        updateUndoRedo();

        selectedView = null;
        activeView = null;
        photoEditorView.updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
    }

    /**
     * showStickerPanel(true) and showTextPanel(true) already hide the confirm view through
     * setPanel. The pending view's operation listener is then triggered and the matching last redo
     * entry is dropped.
     */
    private void cancelEdit() {
        View v = null;
        if (selectedView != null) {
            confirmView.setVisibility(View.GONE);
            showStickerPanel(true);
            v = selectedView;
        }
        if (activeView != null) {
            showTextPanel(true);
            v = activeView;
        }
        if (v != null) {
            ((EditableView) v).getOperationListener().onOperation();
            photoEditor.getHistory().dropLastRedo();
        }

        updateUndoRedo();

        selectedView = null;
        activeView = null;
    }

    /**
     * For example, with previousPanel TextPanel and currentPanel ConfirmPanel, the text panel and
     * its font selection are kept so the user still sees them while confirming. The sticker list
     * is kept the same way when confirm opens from it. The sticker selection is always cleared.
     */
    private void hidePanels() {
        showStickerPanel(false);
        showFilterPanel(false);
        showPaintPanel(false);
        if (previousPanel != PanelType.TextPanel || currentPanel != PanelType.ConfirmPanel) {
            showTextPanel(false);
            textAdapter.clearSelection(true);
        }
        setConfirmVisible(false);
        if (previousPanel != PanelType.StickerListPanel || currentPanel != PanelType.ConfirmPanel) {
            showStickerList(null, false);
        }
        stickerAdapter.clearSelection(true);

        updateUndoRedo();
    }

    /**
     * The loader image must hold an AnimationDrawable, or the cast throws. Its animation is
     * stopped before the dialog is hidden.
     */
    private void hideLoadingDialog() {
        AnimationDrawable animation = (AnimationDrawable) loadDialogImage.getDrawable();
        animation.stop();
        loadDialog.setVisibility(View.GONE);
    }

    /**
     * Must run after rootView is assigned in initViews, because it registers a layout listener on
     * it.
     */
    private void initAddTextDialog() {
        addTextDialog = findViewById(R.id.addTextDialog);
        addTextEditText = findViewById(R.id.add_text_edit_text);
        addTextColorRecycler = findViewById(R.id.add_text_color_picker_recycler_view);
        ImageView addTextCancelButton = findViewById(R.id.addTextCancelBtn);
        ImageView addTextConfirmButton = findViewById(R.id.addTextConfirmBtn);
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        addTextCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard using the tapped button's window token before hiding the
                // dialog.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                addTextDialog.setVisibility(View.GONE);
                // The text reaches the editor only on confirm, so a cancel leaves the history as
                // it is.
                showTextPanel(true);
            }
        });
        addTextConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                addTextDialog.setVisibility(View.GONE);
                // Empty text closes the dialog without adding anything or opening the confirm
                // panel.
                String text = addTextEditText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // A text element still waiting for confirmation is discarded before the next
                    // one is added, so only one element is pending at a time.
                    if (activeView != null && confirmView.getVisibility() == View.VISIBLE) {
                        photoEditor.undo(true);
                    }
                    // setConfirmVisible runs before addText. activeView is assigned last, so the
                    // check above still sees the previous pending element.
                    setConfirmVisible(true);
                    updateUndoRedo();
                    activeView = photoEditor.addText(text, textColor);
                }
            }
        });
        // Keeps the add-text dialog sized to the area the soft keyboard leaves visible.
        final Window window = getWindow();
        // Keeps the add-text dialog sized to the area left visible by the soft keyboard
        rootView.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The visible display frame shrinks while the keyboard is open. Its height
                        // becomes the dialog's height, at full parent width.
                        Rect r = new Rect();
                        window.getDecorView().getWindowVisibleDisplayFrame(r);
                        // Setting the same height again would request another layout, and so on.
                        if (addTextDialog.getLayoutParams().height == r.height()) {
                            return;
                        }
                        ConstraintLayout.LayoutParams params =
                                new ConstraintLayout.LayoutParams
                                        (ConstraintLayout.LayoutParams.MATCH_PARENT, r.height());
                        addTextDialog.setLayoutParams(params);
                    }
                });
    }

    /**
     * The image URI comes from the intent extra "StartActivity.Extra.ImageUri". The screen size
     * caps the decoded bitmap, and fitCenter keeps its aspect ratio.
     */
    private void loadImage() {
        Uri uri = Uri.parse(getIntent().getStringExtra("StartActivity.Extra.ImageUri"));
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int widthScreen = screenSize.x;
            int heightScreen = screenSize.y;
            Glide.with(EditImageActivity.this).asBitmap()
                    .load(uri).override(widthScreen, heightScreen).fitCenter()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Each newly loaded image starts with no layers.
                            photoEditor.clearAll();
                            photoEditorView.getSource().setImageBitmap(bitmap);
                            // Zeroing the sizes makes the layout listener below measure again for
                            // this bitmap. It acts only while both sizes are zero, so later layout
                            // passes leave the stored sizes alone.
                            imageWidth = 0;
                            imageHeight = 0;
                            photoEditorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (imageWidth == 0 && imageHeight == 0) {
                                        loadBitmapSize(bitmap);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            if (e.getMessage() != null) {
                showMessage(e.getMessage());
            }
        }
    }

    /**
     * Looks up all views, wires the listeners, builds photoEditor from EditorConfig and opens the
     * sticker panel as the first panel. It must run before loadImage, which uses photoEditor.
     */
    private void initViews() {
        photoEditorLayout = findViewById(R.id.photoEditorLayout);
        photoEditorView = findViewById(R.id.photoEditorView);
        toolsRecyclerView = findViewById(R.id.rvConstraintTools);
        stickerRecyclerView = findViewById(R.id.rvStickerView);
        filterRecyclerView = findViewById(R.id.rvFilterView);
        textRecyclerView = findViewById(R.id.rvTextView);
        stickerListRecyclerView = findViewById(R.id.rvStickerListView);

        rootView = findViewById(R.id.rootView);
        paintView = findViewById(R.id.paintView);
        confirmView = findViewById(R.id.confirmView);

        saveDialog = findViewById(R.id.saveDialog);
        final ImageView sdDismissButton = findViewById(R.id.save_dialog_dismiss);
        sdDismissButton.setOnClickListener(this);
        final ImageButton sdCloseButton = findViewById(R.id.save_dialog_close);
        sdCloseButton.setOnClickListener(this);
        final ImageButton sdCancelButton = findViewById(R.id.save_dialog_cancel);
        sdCancelButton.setOnClickListener(this);
        final ImageButton sdDoneButton = findViewById(R.id.save_dialog_apply);
        sdDoneButton.setOnClickListener(this);

        saveDialogSimplified = findViewById(R.id.saveDialogSimplified);
        final ImageView sdsDismissButton = findViewById(R.id.save_dialog_simplified_dismiss);
        sdsDismissButton.setOnClickListener(this);
        final ImageButton sdsCancelButton = findViewById(R.id.save_dialog_simplified_cancel);
        sdsCancelButton.setOnClickListener(this);
        final ImageButton sdsDoneButton = findViewById(R.id.save_dialog_simplified_apply);
        sdsDoneButton.setOnClickListener(this);

        undoDisabledButton = findViewById(R.id.imgBtnUndoDisabled);
        undoButton = findViewById(R.id.imgBtnUndo);
        undoButton.setOnClickListener(this);
        redoDisabledButton = findViewById(R.id.imgBtnRedoDisabled);
        redoButton = findViewById(R.id.imgBtnRedo);
        redoButton.setOnClickListener(this);
        saveButton = findViewById(R.id.imgBtnSave);
        saveButton.setOnClickListener(this);
        homeButton = findViewById(R.id.imgBtnHome);
        homeButton.setOnClickListener(this);
        backButton = findViewById(R.id.imgBtnBack);
        backButton.setOnClickListener(this);
        shareButton = findViewById(R.id.imgBtnShare);
        shareButton.setOnClickListener(this);

        // The enabled undo and redo images start hidden, and updateUndoRedo manages them from then
        // on.
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);

        ImageView confirmButton = findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(this);
        ImageView cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);

        RecyclerView colorsRecycler = findViewById(R.id.rvColors);
        SeekBar opacitySeekbar = findViewById(R.id.sbOpacity);
        SeekBar sizeSeekbar = findViewById(R.id.sbSize);
        // An opaque colour applied with SRC_IN, so the size seek bar's track and thumb take this
        // tint in place of their own colours.
        int color = Color.argb(255, 110, 100, 89);
        sizeSeekbar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        sizeSeekbar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        opacitySeekbar.setOnSeekBarChangeListener(this);
        sizeSeekbar.setOnSeekBarChangeListener(this);

        LinearLayoutManager colorsLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorsRecycler.setLayoutManager(colorsLayoutManager);
        colorsRecycler.setHasFixedSize(true);
        ColorPickerAdapter colorAdapter =
                new ColorPickerAdapter(this, R.color.whiteBackground);
        // The brush colour follows the paint panel's colour picker directly.
        colorAdapter.setListener(new IntListener() {
            @Override
            public void onValue(int value) {
                photoEditor.setBrushColor(value);
            }
        });
        colorsRecycler.setAdapter(colorAdapter);

        initAddTextDialog();

        final LinearLayoutManager layoutManagerTools =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecyclerView.setLayoutManager(layoutManagerTools);
        toolsRecyclerView.setAdapter(toolsAdapter);

        final LinearLayoutManager layoutManagerSticker =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecyclerView.setLayoutManager(layoutManagerSticker);
        stickerRecyclerView.setAdapter(stickerAdapter);

        final LinearLayoutManager layoutManagerFilter =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManagerFilter);
        filterRecyclerView.setAdapter(filterAdapter);

        final LinearLayoutManager layoutManagerText =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        textRecyclerView.setLayoutManager(layoutManagerText);
        textRecyclerView.setAdapter(textAdapter);

        final LinearLayoutManager layoutManagerStickerList =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerListRecyclerView.setLayoutManager(layoutManagerStickerList);

        // setDefaults runs before build, so the editor is created with the default configuration.
        // The activity registers as the editor's listener for layer events.
        EditorConfig editorConfig = new EditorConfig(this, photoEditorView);
        editorConfig.setDefaults();
        photoEditor = editorConfig.build();
        photoEditor.setListener(this);

        // The first setPanel call, so previousPanel is still null afterwards.
        showStickerPanel(true);
    }

    /**
     * The counterpart of hideLoadingDialog. It shows the dialog first, then starts the frame
     * animation.
     */
    private void showLoadingDialog() {
        loadDialog.setVisibility(View.VISIBLE);
        AnimationDrawable animation = (AnimationDrawable) loadDialogImage.getDrawable();
        animation.start();
    }

    @Override
    public void onPermissionResult(final int requestCode, final boolean granted) {
        if (granted) {
            switch (requestCode) {
                case 523:
                case 524: {
                    showAdThenSave(requestCode == 524);
                    break;
                }
            }
        }
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        if (selectedView != null && confirmView.getVisibility() == View.VISIBLE) {
            photoEditor.undo(true);
        }
        setConfirmVisible(true);
        // Added after the confirm panel opens, so the panel switch does not act on the new view.
        selectedView = photoEditor.addImage(bitmap);
    }

    @Override
    public void onElement(final ToolType toolType) {
        if (currentTool == ToolType.BRUSH) {
            photoEditor.redoBrush();
            photoEditorView.updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
        }
        currentTool = toolType;
        switch (toolType) {
            case STICKER:
                showStickerPanel(true);
                break;
            case FILTER:
                showFilterPanel(true);
                break;
            case BRUSH:
                // The brush view is created before the paint panel appears.
                photoEditor.createBrushView();
                showPaintPanel(true);
                break;
            case TEXT:
                showTextPanel(true);
                break;
            case ERASER:
                photoEditor.undoBrush();
                break;
        }
    }

    @Override
    public void onAction(final ShapeAction element) {
        showStickerList(element, true);
    }

    @Override
    public void onElement(final BrushListener filter) {
        photoEditor.applyOperation(filter, imageWidth, imageHeight, viewWidth, viewHeight);
    }

    @Override
    public void onRemoveView(final com.quasania.makemeold.editor.model.LayerListener viewType) {
        Log.d(logTag, "onRemoveViewListener() called with: viewType = [" + viewType + "]");
        if (viewType == com.quasania.makemeold.editor.model.LayerListener.BRUSH_DRAWING) {
            updateUndoRedo();
        }
    }

    @Override
    public void onStartViewChange(final com.quasania.makemeold.editor.model.LayerListener viewType) {
        Log.d(logTag, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onAddView(final com.quasania.makemeold.editor.model.LayerListener viewType) {
        Log.d(logTag, "onAddViewListener() called with: viewType = [" + viewType + "]");
        // The same check as in onRemoveView, so adding a brush stroke enables undo at once.
        if (viewType == com.quasania.makemeold.editor.model.LayerListener.BRUSH_DRAWING) {
            updateUndoRedo();
        }
    }

    @Override
    public void onComplete() {
        addTextDialog.setVisibility(View.VISIBLE);
        textColor = Color.WHITE;
        addTextEditText.setText("");
        addTextEditText.setTextColor(textColor);
        addTextEditText.requestFocus();
        LinearLayoutManager layoutManagerColor =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        addTextColorRecycler.setLayoutManager(layoutManagerColor);
        addTextColorRecycler.setHasFixedSize(true);
        ColorPickerAdapter colorAdapter =
                new ColorPickerAdapter(this, R.color.grayBackground);
        // Picking a colour only previews it in the text field. textColor is read when the text is
        // confirmed.
        colorAdapter.setListener(new IntListener() {
            @Override
            public void onValue(int value) {
                textColor = value;
                addTextEditText.setTextColor(textColor);
            }
        });
        addTextColorRecycler.setAdapter(colorAdapter);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onStopViewChange(final com.quasania.makemeold.editor.model.LayerListener viewType) {
        Log.d(logTag, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
        updateUndoRedo();
    }

    @Override
    public void onBackPressed() {
        if (saveDialog.getVisibility() == View.VISIBLE) {
            saveDialog.setVisibility(View.GONE);
        } else {
            if (selectedView == null && activeView == null) {
                if (currentPanel != PanelType.StickerListPanel) {
                    stickerAdapter.clearSelection(true);
                    textAdapter.clearSelection(true);
                    if (!photoEditor.getHistory().isEmpty()) {
                        showSaveDialog();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    showStickerPanel(true);
                }
            } else {
                cancelEdit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Undo and redo also refresh the buttons and the image bounds, because the layers may have
        // changed. The simplified dialog opens from the save button, while the full dialog, whose
        // cancel closes the screen without saving, comes from onBackPressed.
        switch (v.getId()) {
            case R.id.imgBtnUndo:
                photoEditor.undo(false);
                updateUndoRedo();
                photoEditorView.updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
                break;
            case R.id.imgBtnRedo:
                photoEditor.redo();
                updateUndoRedo();
                photoEditorView.updateImageBounds(imageWidth, imageHeight, viewWidth, viewHeight);
                break;
            case R.id.cancelBtn:
                cancelEdit();
                break;
            case R.id.confirmBtn:
                applyEdit();
                break;
            case R.id.imgBtnSave:
                showSaveDialogSimplified();
                break;
            case R.id.imgBtnShare:
                // Sharing skips both dialogs and goes straight to the ad-then-save path.
                showAdThenSave(true);
                break;
            case R.id.imgBtnHome:
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.save_dialog_dismiss:
            case R.id.save_dialog_close:
                saveDialog.setVisibility(View.GONE);
                break;
            case R.id.save_dialog_cancel:
                saveDialog.setVisibility(View.GONE);
                finish();
                break;
            case R.id.save_dialog_apply:
                saveDialog.setVisibility(View.GONE);
                showAdThenSave(false);
                break;
            case R.id.save_dialog_simplified_dismiss:
            case R.id.save_dialog_simplified_cancel:
                saveDialogSimplified.setVisibility(View.GONE);
                break;
            case R.id.save_dialog_simplified_apply:
                saveDialogSimplified.setVisibility(View.GONE);
                showAdThenSave(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_edit_image);
        loadDialog = findViewById(R.id.loadDialog);
        loadDialogImage = findViewById(R.id.loadDialogImage);
        showLoadingDialog();
        setupConsentDialog();
        initViews();
        loadImage();
        hideLoadingDialog();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                photoEditor.setBrushOpacity(progress);
                break;
            case R.id.sbSize:
                photoEditor.setBrushSize(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
