/*
 * Runs an endless, constant-speed ObjectAnimator that moves a view along a Path, with the path's x
 * driving TRANSLATION_X and its y driving TRANSLATION_Y.
 */
package a2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PathAnimator {

    /**
     * Moves the view's translation along the path, one lap every 4 seconds, without end.
     */
    public static void animateAlongPath(View view, Path path) {
        // Path points are offsets from the view's laid-out spot, because translation is added to
        // the layout position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }
}
