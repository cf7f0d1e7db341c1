/*
 * Called when the intro video finishes playing, and hands over to the activity's overlay fade,
 * which hides the video surface.
 */
package info.zenberex.fwe.kamiaiEn;

import android.media.MediaPlayer;

class IntroCompleteListener implements MediaPlayer.OnCompletionListener {
    final MainActivity activity;

    IntroCompleteListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCompletion(MediaPlayer mp) { this.activity.fadeInIntroOverlay(); }
}
