/*
 * Starts a sound player as soon as its asynchronous preparation ends, which is how handleVoice's
 * prepareAsync turns into playback.
 */
package info.zenberex.fwe.kamiaiEn;

import android.media.MediaPlayer;

class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    MainActivity activity;

    SoundPreparedListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
