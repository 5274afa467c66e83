/*
 * Both methods animate the layout height over 200 ms with an Animation that rewrites
 * LayoutParams.height on each frame and requests layout, with willChangeBounds set to true. Both
 * end with height WRAP_CONTENT, so later changes in the content resize the view.
 */
package com.dortetia.ponjeslycbse.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens and closes a view by animating its height.
 */
public class ViewAnimation {

    /**
     * Shows the view and grows it from 0 to its full height.
     */
    public static void expand(final View v) {
        // The view may be gone and unmeasured, so it is measured at its parent's exact width with
        // unlimited height to get its natural height. A parent not yet laid out gives width 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height drops to 0 before the view becomes visible, so it never shows at full size for a
        // frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target of 300, a time of 0.5 gives 150. The last frame switches to
                // WRAP_CONTENT rather than a fixed 300.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its height to 0 and then hides it.
     */
    public static void collapse(final View v) {
        // This uses the last measurement; a view never measured collapses from 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    // Height goes back to WRAP_CONTENT once the view is hidden, so a later expand
                    // or plain show uses its natural height.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // With a start of 300, a time of 0.25 gives 300 − 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        v.startAnimation(a);
    }
}
