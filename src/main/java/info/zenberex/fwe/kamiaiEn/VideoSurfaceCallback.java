/*
 * Drives the intro video on a surface. When the surface is created, it starts fading out the
 * videoFadeView image and begins playback through activity.playIntroVideo. When the surface is
 * destroyed, it releases and clears activity.videoPlayer. Size changes are ignored.
 */
package info.zenberex.fwe.kamiaiEn;

import android.view.SurfaceHolder;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final MainActivity activity;

    VideoSurfaceCallback(MainActivity activity) { this.activity = activity; }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The view ID is looked up by its name at runtime through the resources.
            ImageView imageView = this.activity.findViewById(this.activity.getResources().getIdentifier("videoFadeView", "id", this.activity.getPackageName()));
            // Fades from fully opaque to transparent: a 500 ms wait, then a 1000 ms fade, so the
            // image is clear 1.5 s after the surface appears. setFillAfter keeps it at alpha 0
            // afterwards.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setStartOffset(500L);
            alphaAnimation.setDuration(1000L);
            alphaAnimation.setFillAfter(true);
            imageView.startAnimation(alphaAnimation);
            this.activity.playIntroVideo();
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.activity.videoPlayer != null) {
            this.activity.videoPlayer.release();
            // Set to null after release, so a later destroy skips the release and other code can
            // tell that no player exists.
            this.activity.videoPlayer = null;
        }
    }
}
