/*
 * Gives Gson the generic type ArrayList<SoundFileInfo>, which parseFileList uses to read the
 * server's file list.
 */
package info.zenberex.fwe.kamiaiEn;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SoundBackupTypeToken extends TypeToken<ArrayList<SoundFileInfo>> {
    final SoundDownloadTask task;
    SoundBackupTypeToken(final SoundDownloadTask task){
        this.task=task;
    }
}
