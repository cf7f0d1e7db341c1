/*
 * Handles the transmission error dialog's positive button by sending the activity back to its top
 * page.
 */
package info.zenberex.fwe.kamiaiEn;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final AppWebViewClient webClient;
    final MainActivity activity;
    ErrorOkListener(final AppWebViewClient webClient,final MainActivity activity){
        this.webClient=webClient;
        this.activity=activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        this.activity.loadTopPage();
    }
}
