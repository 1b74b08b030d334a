package com.quasania.makemeold.editor.config;

import android.content.Context;

import com.quasania.makemeold.editor.DefaultEditor;
import com.quasania.makemeold.photoeditor.views.PhotoEditorView;

/**
 * What a DefaultEditor is built from: the context and the view it edits.
 */
public class EditorConfig {
    public final Context context;
    public final PhotoEditorView photoEditorView;

    public EditorConfig(Context context, PhotoEditorView photoEditorView) {
        this.context = context;
        this.photoEditorView = photoEditorView;
    }

    /**
     * The editor has nothing to configure beyond its context and view, so the defaults are those.
     */
    public void setDefaults() {
    }

    public DefaultEditor build() {
        return new DefaultEditor(this);
    }
}
