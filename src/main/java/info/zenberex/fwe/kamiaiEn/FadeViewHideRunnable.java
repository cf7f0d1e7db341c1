/*
 * Runs once the fade animation has ended. It reaches the activity and the fading image through the
 * listener that posted it, and sets both the video surface and the image to GONE.
 */
package info.zenberex.fwe.kamiaiEn;

import android.view.View;

class FadeViewHideRunnable implements Runnable {
    final FadeAnimationListener listener;

    FadeViewHideRunnable(FadeAnimationListener listener) { this.listener = listener; }

    @Override
    public void run() {
        // surfaceView may be null and is checked first; fadeView is not checked.
        if (this.listener.activity.surfaceView != null)
            this.listener.activity.surfaceView.setVisibility(View.GONE);
        this.listener.fadeView.setVisibility(View.GONE);
    }
}
