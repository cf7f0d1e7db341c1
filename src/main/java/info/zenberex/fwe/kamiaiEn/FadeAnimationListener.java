/*
 * Watches the intro fade animation. When it ends, it posts a FadeViewHideRunnable to the
 * activity's handler, which hides the fade view and the video surface on the handler's thread.
 * Start and repeat events are ignored.
 */
package info.zenberex.fwe.kamiaiEn;

import android.view.animation.Animation;
import android.widget.ImageView;

class FadeAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    /**
     * The image view whose fade is tracked; FadeViewHideRunnable reads it to hide the view once
     * the animation finishes.
     */
    final ImageView fadeView;

    FadeAnimationListener(MainActivity activity, ImageView fadeView) {
        this.activity = activity;
        this.fadeView = fadeView;
    }

    @Override
    public void onAnimationEnd(Animation animation) { this.activity.handler.post(new FadeViewHideRunnable(this)); }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
