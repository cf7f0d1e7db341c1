/*
 * Covers the way a region choice leads through the sound sync to the top page, and how the sync
 * fetches only files whose hash is new or changed and deletes local files the server no longer
 * lists.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class RegionTest extends AppTestBase {
    /**
     * Builds one file-list entry as these tests use it: a is the download URL, b the file name, c
     * the size as a string, and d the hash.
     */
    static String entry(String url, String name, int size, String hash) {
        return "{\"a\":\"" + url + "\",\"b\":\"" + name + "\",\"c\":\"" + size + "\",\"d\":\"" + hash + "\"}";
    }

    @Test
    public void regionChoiceReachesTopPageThroughSoundSync() throws Exception {
        answers.put("/game/manageapi/filelist", text("[" + entry(host + "sound/se1.wav", "se1.wav", 3, "h1") + "]"));
        answers.put("/sound/se1.wav", text("abc"));
        launch();

        assertTrue(tap("app-api://server_select,EU," + host));
        awaitSoundSync();

        assertEquals(host, shadowOf(activity.webView).getLastLoadedUrl());
        // The shared headers map goes with the top-page load.
        assertEquals(activity.headers, shadowOf(activity.webView).getLastAdditionalHttpHeaders());
        assertTrue(activity.getFileStreamPath("se1.wav").exists());

        // From a game page, the region page comes back and is told the current region.
        assertFalse(tap("app-api://server_select,list"));
        String regionPage = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/select_region.html", regionPage);
        activity.webViewClient.onPageFinished(activity.webView, regionPage);
        assertEquals("javascript:init('EU');", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void soundSyncFetchesOnlyNewOrChangedFilesAndDeletesDroppedOnes() throws Exception {
        launch();
        for (String name : new String[] {"same.wav", "changed.wav", "dropped.wav"}) {
            FileOutputStream out = activity.openFileOutput(name, 0);
            out.write("old".getBytes());
            out.close();
        }
        activity.prefs.edit().putString("SOUNDFILE_BACKUP", "[" + entry("", "same.wav", 3, "h1") + ","
                + entry("", "changed.wav", 3, "h2") + "," + entry("", "dropped.wav", 3, "h3") + "]").apply();
        // Compared with the backup, same.wav keeps h1, changed.wav moves from h2 to h2b,
        // dropped.wav is gone, and missing.wav is new and has no server answer.
        answers.put("/game/manageapi/filelist", text("[" + entry(host + "s/same.wav", "same.wav", 3, "h1") + ","
                + entry(host + "s/changed.wav", "changed.wav", 3, "h2b") + ","
                + entry(host + "s/missing.wav", "missing.wav", 3, "h4") + "]"));
        answers.put("/s/same.wav", text("new"));
        answers.put("/s/changed.wav", text("new"));

        // Set after launch but before the sync starts, because the sync reads the selected host
        // when it begins.
        AppConfig.selectRegion("EU", host);
        activity.onTapjoyConnected();
        awaitSoundSync();

        List<String> fetched = new ArrayList<>();
        // The first takeRequest waits for the file list; later polls with a zero timeout return
        // null once no requests remain, which ends the loop.
        for (RecordedRequest r = server.takeRequest(); r != null; r = server.takeRequest(0, TimeUnit.SECONDS)) {
            fetched.add(r.getPath());
        }
        // same.wav is never requested because its hash is unchanged, while missing.wav is asked
        // for and answered 404.
        assertEquals("[/game/manageapi/filelist, /s/changed.wav, /s/missing.wav]", fetched.toString());
        assertEquals("new", activity.readStream(activity.openFileInput("changed.wav")));
        assertEquals("old", activity.readStream(activity.openFileInput("same.wav")));
        assertFalse(activity.getFileStreamPath("dropped.wav").exists());
        assertTrue(activity.prefs.getString("SOUNDFILE_BACKUP", "").contains("h2b"));
        // A file the server refuses is not kept as downloaded, so the next sync asks for it again.
        assertFalse(activity.prefs.getString("SOUNDFILE_BACKUP", "").contains("missing.wav"));
    }
}
