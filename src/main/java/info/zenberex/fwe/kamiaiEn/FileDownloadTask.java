/*
 * Completion callback for a sound download. On success it looks up the file by name in the app's
 * private files directory and, if the file is there, hands the source URL and file name to the
 * activity for voice handling. A failed download is only logged.
 */
package info.zenberex.fwe.kamiaiEn;

import java.io.File;

class FileDownloadTask extends SoundDownloadTask.DownloadListener{
    MainActivity activity;
    String fileName;
    String url;


    FileDownloadTask(MainActivity activity, String fileName, String url){
        super();
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public void onResult(Boolean result) {
        super.onResult(result);
        AppConfig.logError("HTTPFileDownload : " + "非同期処理が終了しました。");
        if (result) {
            AppConfig.logError("サウンド読み込み成功");
            File file = activity.getFileStreamPath(fileName);
            if (file.exists()) {
                activity.handleVoice(url, fileName);
            }
        } else {
            AppConfig.logError("サウンド読み込み失敗");
        }
    }
}
