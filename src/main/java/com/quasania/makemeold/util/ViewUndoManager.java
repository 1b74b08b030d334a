/*
 * Keeps two stacks of editor views, one for views currently on the PhotoEditorView and one for
 * views taken off it, so undo and redo can move a view between the parent and a stack. Undo pops
 * the newest added view onto the redo stack, redo does the reverse, and both report the moved
 * view's LayerListener tag to the EditorListener when one is set.
 */
package com.quasania.makemeold.util;

import android.view.View;

import com.quasania.makemeold.editor.model.LayerListener;
import com.quasania.makemeold.editor.callback.EditorListener;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;

import java.util.ArrayList;
import java.util.List;

public class ViewUndoManager {

    private final List<View> addedViews = new ArrayList<>();
    private final List<View> removedViews = new ArrayList<>();


    /**
     * Only records the view; it is not attached here and the redo stack is left as is, so clearing
     * it is up to clearRedo.
     */
    public void trackView(View view) {
        addedViews.add(view);
    }

    public void clearAll(PhotoEditorView photoEditorView) {
        // Only views in addedViews are detached; those in removedViews are already off the parent,
        // so clearing that list is enough.
        for (int i = 0; i < addedViews.size(); i++) {
            photoEditorView.removeView(addedViews.get(i));
        }

        addedViews.clear();
        removedViews.clear();
    }

    public void removeTrackedView(PhotoEditorView photoEditorView, View view,
                                  LayerListener currentSelectedLayer,
                                  EditorListener editorListener) {
        if (addedViews.size() > 0) {
            //Checks if View is already added
            if (addedViews.contains(view)) {
                photoEditorView.removeView(view);
                addedViews.remove(view);
                removedViews.add(view);

                if (editorListener != null) {
                    editorListener.onRemoveView(currentSelectedLayer);
                }
            }
        }
    }

    /**
     * Precondition: hasRedo() is true. With an empty redo stack, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void redo(PhotoEditorView photoEditorView, EditorListener editorListener) {
        //Re-add the last view to the parent layout
        View redoView = removedViews.get(removedViews.size() - 1);
        removedViews.remove(removedViews.size() - 1);

        photoEditorView.addView(redoView);
        addedViews.add(redoView);

        Object tag = redoView.getTag();

        if (editorListener != null && tag instanceof LayerListener) {
            editorListener.onAddView((LayerListener) tag);
        }
    }

    public boolean hasRedo() {
        return removedViews.size() > 0;
    }

    public void undo(PhotoEditorView photoEditorView, EditorListener editorListener) {
        if (addedViews.size() > 0) {
            View removedView = addedViews.get(addedViews.size() - 1);
            addedViews.remove(addedViews.size() - 1);

            photoEditorView.removeView(removedView);
            removedViews.add(removedView);

            if (editorListener != null) {
                Object tag = removedView.getTag();
                if (tag instanceof LayerListener) {
                    editorListener.onRemoveView((LayerListener) tag);
                }
            }
        }
    }

    public boolean hasUndo() {
        return addedViews.size() > 0;
    }

    public void clearRedo() {
        removedViews.clear();
    }

    public boolean isEmpty() {
        return addedViews.size() == 0 && removedViews.size() == 0;
    }

    public void dropLastRedo() {
        // Discards the most recent redo entry without touching the parent view.
        if (removedViews.size() > 0) {
            removedViews.remove(removedViews.size() - 1);
        }
    }

}
