package info.zenberex.fwe.kamiaiEn;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class JsCommandRunnable implements Runnable {
    final AppWebViewClient webClient;
    final String[] args;
    final MainActivity activity;
    JsCommandRunnable(final AppWebViewClient webClient,final String[] args,final MainActivity activity){
        this.webClient=webClient;
        this.args=args;
        this.activity=activity;
    }
    @Override
    public void run(){
        switch (args[0]) {
            // push logs args[1] as an event. args[2] must parse as an integer, and a positive
            // value also looks up a PushMsg string resource.
            case "push":
                if(args.length>2){
                    int status = Integer.parseInt(args[2]);
                    AppConfig.logEvent(webClient.context, args[1]);
                    if(status>0){
                        final Random rd = new Random();
                        // nextInt(3) returns 0 to 2, so msgType is 1, 2 or 3; with args[1] login
                        // and a draw of 1, the name looked up is PushMsg_login_2.
                        final int msgType = rd.nextInt(3) + 1;
                        AppConfig.logError("msgType: " + msgType);
                        int id = webClient.context.getResources().getIdentifier("PushMsg_" + args[1] + "_" + msgType, "string", webClient.context.getPackageName());
                        String msg = webClient.context.getResources().getString(id);
                    }
                }
                break;
            // getVolume and setVolume adjust the volume. Any other bgm subcommand goes to
            // handleVoice with the optional third argument, as voice does.
            case "bgm":
                if (args.length > 1) {
                    if (args[1].equals("getVolume")) {
                        this.activity.syncBgmVolume();
                    } else if (args[1].equals("setVolume")) {
                        // setVolume needs args[2] as a float string such as 0.5.
                        activity.setVolume(Float.parseFloat(args[2]));
                    }else {
                        this.activity.handleVoice(args[1], (args.length > 2 ? args[2] : null));
                    }
                }
                break;
            case "voice":
                this.activity.handleVoice(args[1], (args.length > 2 ? args[2] : null));
                break;
            case "payment":
                if(args[1].equals("setPrice")){
                    this.activity.updatePrices();
                }else{
                    // For a purchase, one history step is undone first when possible; then
                    // startPurchase receives args[1] and args[2].
                    if(this.activity.webView.canGoBack()){
                        //1ページ戻る
                        this.activity.webView.goBackOrForward(-1);
                    }
                    this.activity.startPurchase(args[1],args[2]);
                }
                break;
            case "server_select":
                // list opens the region page. Otherwise the region from args[1] and args[2] is
                // stored first, and ads are initialised after it.
                if(args[1].equals("list")){
                    this.activity.loadSelectRegion();
                }else{
                    AppConfig.selectRegion(args[1],args[2]);
                    // 接続先サーバ決定
                    this.activity.initAds();
                }
                break;
            case "tapjoy":
                // check records args[2] as the last placement, which shouldOverrideUrlLoading
                // clears on the next navigation, and shows the ad button for it.
                if (args[1].equals("check")) {
                    this.activity.lastAdPlacement=args[2];
                    this.activity.showAdButton(args[2]);
                } else if (args[1].equals("show")) {
                    // show takes an optional user parameter in args[3], defaulting to "0":
                    // tapjoy,show,p1,42 sets userParam to 42 and shows placement p1.
                    if (args.length>3) {
                        // ユーザパラメータ
                        this.activity.userParam = args[3];
                    }else{
                        this.activity.userParam = "0";
                    }
                    this.activity.showAd(args[2]);
                }
                break;
            case "eventLog":
                // eventLog needs four parts: the event name in args[1] and one key and value in
                // args[2] and args[3]. Shorter commands are ignored.
                if(args.length>=4){
                    Map<String,Object> logData=new HashMap<>();
                    logData.put(args[2],args[3]);
                    AppConfig.trackEvent(activity.getApplicationContext(),args[1],logData);
                }
                break;
         }
    }
}
