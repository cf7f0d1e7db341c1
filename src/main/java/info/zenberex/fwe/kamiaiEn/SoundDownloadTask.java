/*
 * Brings the app's downloaded sound files in line with a server list. doInBackground fetches the
 * list from params[0] + game/manageapi/filelist and compares it by file name and hash with the
 * list saved under SOUNDFILE_BACKUP. It deletes local files whose name and hash are no longer
 * listed, then downloads the rest into app-private storage while a progress dialog counts bytes.
 * The saved list is rewritten after each change, so an interrupted run keeps its progress.
 * setCallback must be called before execute, and onPreExecute creates the dialog that
 * doInBackground sizes.
 */
package info.zenberex.fwe.kamiaiEn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 音声ファイルダウンロードタスク
 * 引数 params[0] 接続先URL
 */
public final class SoundDownloadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Cast from the constructor's Activity, so the task works only with a MainActivity.
     */
    MainActivity activity = null;
    /**
     * Created in onPreExecute unless already set; doInBackground sets its maximum and
     * onProgressUpdate advances it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Request headers for the file-list call, set by setCallback. They are not sent on the
     * per-file downloads.
     */
    private Map<String,String> headers;
    private DownloadListener listener;
    public SoundDownloadTask(final Activity activity){
        this.activity=(MainActivity)activity;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        // ファイルリスト取得
        String fileListJson = "";
        HttpURLConnection conn = null;
        SharedPreferences sp = activity.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        try {
            conn = (HttpURLConnection) (new URL(params[0]+  "game/manageapi/filelist")).openConnection();
            for(String key : this.headers.keySet()) {
                conn.addRequestProperty(key, this.headers.get(key));
            }
            // Set after the loop, so the stored USER-AGENT replaces any User-Agent given in
            // headers.
            conn.setRequestProperty("User-Agent", sp.getString("USER-AGENT", null));
            conn.connect();
            // Any other status, like an IOException, leaves fileListJson empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fileListJson=activity.readStream(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // An empty list ends the task with true, so the listener sees success with nothing
        // downloaded.
        if (fileListJson.length() == 0) {
            AppConfig.logError("ファイルリストが空です");
            return true;
        }

        AppConfig.logError("FileList: " + fileListJson);
        //　GSON型情報取得
        Type elmTypeFile = new FileListTypeToken(this).getType();

        // File Listリスト型をParse
        List<SoundFileInfo> fileList = parseFileList(fileListJson);
        // parseFileList gives null for malformed JSON, and that also ends the task with true.
        if( fileList == null ){
            AppConfig.logError("ファイルリストJSON変換エラー");
            return true;
        }

        // バックアップしたリストと擦り合わせてファイルのダウンロード要否を決める

        // ファイルリストのトータルサイズを求める
        int newFileTotalSize = 0;
        // Sizes are decimal strings, so a non-numeric size throws NumberFormatException. The sum
        // becomes the progress maximum: sizes "1000" and "500" give 1500, and files already held
        // are subtracted below.
        for (SoundFileInfo item : fileList) {
            newFileTotalSize += Integer.parseInt(item.size);
        }
        // A copy, so removing files already held leaves fileList whole for the final backup write.
        List<SoundFileInfo> forDownload = new ArrayList<>(fileList);

        String backupFiles = sp.getString("SOUNDFILE_BACKUP", null);

        // With no saved list the preference is null, Gson returns null, and the else branch starts
        // an empty list.
        List<SoundFileInfo> backupList = gson.fromJson(backupFiles, elmTypeFile);
        // 保存先の存在しないファイルの削除と、必要サイズファイルの洗い出し
        if (backupList != null)
        {
            // A saved entry matches when both its name and hash equal a new entry's. Saved {a h1,
            // b h2} against new {a h1, b h3, c h4}: a is skipped for download and its size
            // subtracted. b finds no match, so it is deleted locally and dropped from the saved
            // list. b (h3) and c remain to download.
            final Iterator<SoundFileInfo> it = backupList.iterator();
            while (it.hasNext()) {
                SoundFileInfo fileItem = it.next();
                boolean clear = true;
                for(int i = 0;i < forDownload.size();i++){
                    SoundFileInfo forDownloadItem=forDownload.get(i);
                    if(fileItem.fileName.equals(forDownloadItem.fileName) && fileItem.hash.equals(forDownloadItem.hash)){
                        // 既に保存済みのファイル→ダウンロードは不要
                        forDownload.remove(forDownloadItem);
                        newFileTotalSize -= Integer.parseInt(forDownloadItem.size);
                        clear=false;
                    }
                }
                if(clear){
                    // ダウンロード済みファイルが新しくなったファイルにない
                    activity.deleteFile(fileItem.fileName);
                    it.remove();
                }
            }
        }else{
            backupList=new ArrayList<>();
        }

        // バックアップは処理されたタイミング（ダウンロードないし、削除）で都度保存しておく
        SharedPreferences.Editor editor = sp.edit();
        // Saving the trimmed list before downloading records the deletions even if a later
        // download fails.
        editor.putString("SOUNDFILE_BACKUP", gson.toJson(backupList));
        editor.apply();

        // 更新ファイルのダウンロード処理
        AppConfig.logError("ダウンロードサイズ： " + newFileTotalSize);

        // ダウンロードするファイルが存在しない場合、ダウンロードを終了する
        if (newFileTotalSize == 0) {
            return true;
        }

        //　プログレスバー設定
        progressDialog.setMax(newFileTotalSize);

        // 正常にすべてのファイルを保存できたか確認する
        boolean result = true;

        // Files are fetched one at a time. A failure marks the result false, but the loop goes on
        // to the rest.
        for(SoundFileInfo item : forDownload) {
            try {
                InputStream in;
                URL soundFileUrl = new URL(item.url);
                String fileName = item.fileName;
                conn = (HttpURLConnection) soundFileUrl.openConnection();      // 接続
                conn.connect();                                     // アクセス

                // A non-200 response skips this file and makes the task return false.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // ダウンロード失敗
                    conn.disconnect();
                    result = false;
                    continue;
                }
                in = conn.getInputStream();
                DataInputStream dataInput = new DataInputStream(in);
                // MODE_PRIVATE replaces any existing file of that name.
                final FileOutputStream fileOutput = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                DataOutputStream dataOutput = new DataOutputStream(fileOutput);

                // Read数
                int readByte = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    if ((readByte = dataInput.read(buffer)) == -1) {
                        break;
                    }

                    // Each chunk of up to 1024 bytes advances the bar by its size through
                    // onProgressUpdate on the UI thread.
                    publishProgress(readByte);
                    dataOutput.write(buffer, 0, readByte);
                }

                dataInput.close();
                fileOutput.close();
                dataInput.close();
                in.close();

                // 取得ファイルバックアップ
                backupList.add(item);
                editor.putString("SOUNDFILE_BACKUP", gson.toJson(backupList));
                editor.apply();
            } catch (final IOException e) {
                // 接続エラー対応（ダウンロード失敗を通知）
                AppConfig.logError("ダウンロードエラー: " +item.fileName );
                result = false;
                e.printStackTrace();

            }
        }
        // 処理結果成功の場合
        if (result)
        {
            // バックアップデータは、ここですべて上書きする
            editor.putString("SOUNDFILE_BACKUP", gson.toJson(fileList));
            editor.apply();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        // A dialog already set is reused and only shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Now Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
        }
        progressDialog.show();
    }


    /**
     * Parses the file-list JSON into SoundFileInfo objects. A syntax or parse error is logged and
     * returns null, which doInBackground treats as success with nothing to do.
     */
    List<SoundFileInfo> parseFileList(final String json)
    {
        Gson gson = new Gson();
        try{
            // 　GSON型情報取得
            Type elmTypeFile = new SoundBackupTypeToken(this).getType();

            // File Listリスト型をParse
            return gson.fromJson(json, elmTypeFile);
        }catch(JsonSyntaxException e){
            AppConfig.logError("Json Convert Error: JsonSyntaxException");
            return null;
        }catch (JsonParseException e) {
            AppConfig.logError("Json Convert Error: JsonParseException");
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // values[0] is a byte count from publishProgress, so the bar uses the same units as the
        // summed sizes.
        progressDialog.incrementProgressBy(values[0]); // 進捗を更新

    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The listener must already be set through setCallback when the task finishes.
        this.listener.onResult(result);
    }

    /**
     * Override onResult to get the outcome. result is false when a file download threw
     * IOException or got a non-200 response.
     */
    public static class DownloadListener {
        /**
         * The default ignores the result.
         */
        public void onResult(final Boolean result)
        {
            // 既定では何もしない
        }
    }
    /**
     * Call before execute: doInBackground iterates headers, and onPostExecute calls the listener.
     */
    public void setCallback(final DownloadListener listener,final Map<String,String> headers) {
        this.listener = listener;
        this.headers=headers;
    }
}
