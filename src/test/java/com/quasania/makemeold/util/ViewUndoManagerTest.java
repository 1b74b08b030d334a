/*
 * Checks ViewUndoManager against a PhotoEditorView, with the test class itself as the
 * EditorListener so added and removed layer types are logged into heard. The layer helper adds a
 * tagged view to the editor and then tracks it, so each tracked view starts on screen and on the
 * undo stack. Undo and redo move the newest layer off and back on the editor; the second test
 * covers removal, dropping a redo entry and clearing.
 */
package com.quasania.makemeold.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quasania.makemeold.editor.callback.EditorListener;
import com.quasania.makemeold.editor.model.LayerListener;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUndoManagerTest implements EditorListener {
    /**
     * A bare PhotoEditorView already holds one child: after both layers are undone one child
     * remains, and redone layers land at indexes 1 and 2.
     */
    private final PhotoEditorView editor = new PhotoEditorView(RuntimeEnvironment.getApplication());
    private final ViewUndoManager history = new ViewUndoManager();
    /** What this listener heard: "+TYPE " for an added, "-TYPE " for a removed layer. */
    private final StringBuilder heard = new StringBuilder();

    @Override
    public void onAddView(LayerListener type) {
        heard.append('+').append(type).append(' ');
    }

    @Override
    public void onRemoveView(LayerListener type) {
        heard.append('-').append(type).append(' ');
    }

    @Override
    public void onStartViewChange(LayerListener type) {
    }

    @Override
    public void onStopViewChange(LayerListener type) {
    }

    private View layer(Object tag) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(tag);
        editor.addView(view);
        history.trackView(view);
        return view;
    }

    @Test
    public void undoAndRedoMoveTheNewestLayerAndTellItsType() {
        View text = layer(LayerListener.TEXT);
        View untagged = layer(null);
        history.undo(editor, this);
        // Two undos detach both layers newest first, leaving only the editor's own child and
        // nothing to undo.
        history.undo(editor, this);
        assertEquals(1, editor.getChildCount());
        assertFalse(history.hasUndo());
        // Nothing left to undo: nothing happens.
        history.undo(editor, this);
        history.redo(editor, this);
        // Redo restores in reverse: text, undone last, comes back first, at index 1.
        assertSame(text, editor.getChildAt(1));
        assertTrue(history.hasUndo() && history.hasRedo());
        history.redo(editor, this);
        assertSame(untagged, editor.getChildAt(2));
        assertFalse(history.hasRedo());
        // Only tagged layers are told.
        assertEquals("-TEXT +TEXT ", heard.toString());
    }

    @Test
    public void removeDropAndClearKeepTheStacksRight() {
        View first = layer(null);
        View second = layer(null);
        // An untracked view is left alone.
        View other = new View(RuntimeEnvironment.getApplication());
        editor.addView(other);
        // Removing a tracked view detaches it and reports IMAGE, the type passed in, not the
        // view's tag; the untracked view stays attached and nothing is reported for it.
        history.removeTrackedView(editor, other, LayerListener.IMAGE, this);
        history.removeTrackedView(editor, first, LayerListener.IMAGE, this);
        assertSame(editor, other.getParent());
        assertNull(first.getParent());
        assertEquals("-IMAGE ", heard.toString());
        // Only the newest redo entry is dropped: first comes back, second does not.
        history.undo(editor, this);
        history.dropLastRedo();
        history.redo(editor, this);
        assertSame(editor, first.getParent());
        assertNull(second.getParent());
        assertFalse(history.hasRedo());
        // Dropping again with an empty redo stack must not throw.
        history.dropLastRedo();
        // Clearing detaches the shown layers and empties both stacks.
        layer(null);
        history.undo(editor, this);
        history.clearAll(editor);
        // isEmpty holds once neither stack has entries; first stays detached and the untracked
        // view keeps its parent.
        assertTrue(history.isEmpty());
        assertNull(first.getParent());
        assertSame(editor, other.getParent());
    }
}
