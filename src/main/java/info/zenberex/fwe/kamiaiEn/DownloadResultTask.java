/*
 * Handles the end of the asynchronous sound download. The base listener's onResult runs first; a
 * true result then moves the activity on to its top page, while false only logs the failure.
 */
package info.zenberex.fwe.kamiaiEn;

/**
 * サウンドファイルダウンロードResultタスクを処理する機能。
 */
class DownloadResultTask extends SoundDownloadTask.DownloadListener {

    final MainActivity activity;

    DownloadResultTask(MainActivity activity) { this.activity = activity; }

    @Override
    public void onResult(Boolean result) {
        // The base class handling must run before loadTopPage, so it runs first whether or not the
        // download succeeded.
        super.onResult(result);
        AppConfig.logError("HTTPFileDownload : 非同期処理が終了しました。");

        if (result) {
            AppConfig.logError("サウンド読み込み成功");
            activity.loadTopPage();
        } else {
            AppConfig.logError("サウンド読み込み失敗");
        }
    }
}
