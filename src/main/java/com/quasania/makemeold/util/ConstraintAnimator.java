/*
 * Slides one child of a ConstraintLayout on or off screen horizontally by rewriting its start and
 * end constraints, then animates the move with a ChangeBounds transition.
 */
package com.quasania.makemeold.util;

import android.view.animation.AnticipateOvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

public class ConstraintAnimator {
    public static void animateConstraintChange(ConstraintSet constraintSet, ConstraintLayout constraintLayout, int viewId,
                                               boolean show) {
        // Cloning first copies the layout's current constraints, so applyTo later changes only the
        // target view's edges and leaves every other child where it is.
        constraintSet.clone(constraintLayout);
        // Shown, the view is held between the parent's start and end. Hidden, its start is
        // attached to the parent's end, which puts it just off screen.
        if (show) {
            constraintSet.clear(viewId, ConstraintSet.START);
            constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            constraintSet.connect(viewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(viewId, ConstraintSet.END);
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // Begun before applyTo, the transition records the current bounds and animates to those of
        // the next layout pass; in the other order the view jumps. Over 350 ms it dips back a
        // little, then overshoots before settling.
        TransitionManager.beginDelayedTransition(constraintLayout, transition);
        constraintSet.applyTo(constraintLayout);
    }
}
