package com.quasania.makemeold.util;

import android.view.animation.AnticipateOvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

public class ConstraintAnimator {
    public static void animateConstraintChange(ConstraintSet constraintSet, ConstraintLayout constraintLayout, int viewId,
                                               boolean alignLeft) {
        // Start from the layout's current constraints so only the anchors changed below differ.
        constraintSet.clone(constraintLayout);
        // One branch clears anchor 6 and attaches both anchors to the parent. The other attaches
        // anchor 6 to the parent's anchor 7 and clears 7.
        if (alignLeft) {
            constraintSet.clear(viewId, 6);
            constraintSet.connect(viewId, 6, 0, 6);
            constraintSet.connect(viewId, 7, 0, 7);
        } else {
            constraintSet.connect(viewId, 6, 0, 7);
            constraintSet.clear(viewId, 7);
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(350L);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        TransitionManager.beginDelayedTransition(constraintLayout, transition);
        constraintSet.applyTo(constraintLayout);
    }
}
