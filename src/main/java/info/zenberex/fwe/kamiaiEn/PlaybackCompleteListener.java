/*
 * Playback completion listener that only writes a log line when the media player finishes.
 */
package info.zenberex.fwe.kamiaiEn;

import android.media.MediaPlayer;

class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener{
    MainActivity activity;

    PlaybackCompleteListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppConfig.logError("再生終了");
    }
}
