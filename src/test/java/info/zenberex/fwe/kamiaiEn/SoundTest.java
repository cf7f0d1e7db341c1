/*
 * Drives MediaPlayer use through ShadowMediaPlayer: voice and BGM playback from held or synced
 * files, the saved volume, and the intro video ending with its surface hidden.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class SoundTest extends AppTestBase {
    void playable(String path) {
        // ShadowMediaPlayer can only prepare data sources it knows about; this one lasts 1000 ms
        // and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(1000, 0));
    }

    @Test
    public void voiceWithHeldFilePlaysItAtKeptVolume() throws Exception {
        launch();
        FileOutputStream out = activity.openFileOutput("v1.wav", 0);
        out.write(1);
        out.close();
        playable(activity.getFileStreamPath("v1.wav").getPath());
        activity.prefs.edit().putFloat("BGM_VOLUME", 0.5F).apply();

        // The file exists, so it plays at once from storage, not from the URL, at the saved 0.5
        // volume.
        tap("app-api://voice,http://example.com/v1.wav,v1.wav");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.soundPlayer).getState());
        assertEquals(DataSource.toDataSource(activity.getFileStreamPath("v1.wav").getPath()), shadowOf(activity.soundPlayer).getDataSource());
        assertEquals(0.5F, shadowOf(activity.soundPlayer).getLeftVolume(), 0.0F);
    }

    @Test
    public void voiceWithMissingFileIsFetchedThroughSyncThenPlayed() throws Exception {
        answers.put("/game/manageapi/filelist", text("[" + RegionTest.entry(host + "s/v2.wav", "v2.wav", 2, "h") + "]"));
        answers.put("/s/v2.wav", text("v2"));
        AppConfig.selectRegion("EU", host);
        launch();
        playable(activity.getFileStreamPath("v2.wav").getPath());

        // The file is missing, so the tap starts a sync. awaitSoundSync lets the download finish,
        // and the extra idle lets asynchronous preparation start the player.
        tap("app-api://bgm," + host + "s/v2.wav,v2.wav");
        awaitSoundSync();
        idle();
        assertTrue(activity.getFileStreamPath("v2.wav").exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.soundPlayer).getState());
    }

    @Test
    public void volumeIsKeptAppliedAndHandedToPage() {
        launch();
        playable("http://example.com/bgm.wav");
        tap("app-api://bgm,http://example.com/bgm.wav");
        // The new volume applies at once to the running player and is also saved.
        tap("app-api://bgm,setVolume,0.3");
        assertEquals(0.3F, shadowOf(activity.soundPlayer).getLeftVolume(), 0.0F);

        launch();
        // A fresh launch reads the saved value back and hands it to the page.
        tap("app-api://bgm,getVolume");
        assertEquals("javascript:setVolume(0.3);", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void introEndsWithOverlayAndSurfaceHidden() {
        launch();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.intro)), new MediaInfo(1000, 0));
        SurfaceHolder holder = activity.surfaceView.getHolder();
        // Firing surfaceCreated by hand is what starts the intro.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.videoPlayer).getState());
        // Three seconds cover the one-second clip and the 500 ms fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.surfaceView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videoFadeView).getVisibility());
    }
}
