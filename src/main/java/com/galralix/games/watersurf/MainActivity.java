/*
 * Hosts the game in a NativeActivity and exposes public string-based methods for interstitial ads,
 * in-app billing, toasts, dialogs, volume and device identity. OnCppMessage and OnJavaMessage
 * split a "name:arg" message and dispatch on AppMessage, reading shared state such as paymsg and
 * deviceId. Work that touches views or ads is posted to the UI thread through _activity, which
 * onCreate sets. loadInterstitial must run before showInterstitial can show anything, and loadIAB
 * must run before checkBought or Buy, because both ad and billing objects stay null until then.
 * The billing listener writes paymsg, which a later "pay" message returns.
 */
package com.galralix.games.watersurf;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Locale;

public class MainActivity extends NativeActivity {

    /**
     * Created on the UI thread by the first loadInterstitial call and reused after that;
     * showInterstitial checks it for null before posting work.
     */
    private InterstitialAd interstitialAd = null;
    private AdListener adlistener = null;
    private static final String AD_UNIT_ID = "";
    PowerManager.WakeLock mWakeLock;//唤醒锁
    static final String TAG = "=====www.gamestudio.example=====";
    /**
     * These static flags track the ad across calls, and the listener resets them on load, failure
     * or close; adisloading stops loadInterstitial from queuing a second request while one is
     * pending.
     */
    private static boolean adisready=false;
    private static boolean adisshown=false;
    private static boolean adisloading=false;
    /**
     * Starts as "pay:0" in onCreate and becomes "pay:1" after any successful purchase update;
     * OnCppMessage returns it for "pay".
     */
    private String paymsg;
    private String deviceId;
    /**
     * The methods that post runnables read this field, so it must be set in onCreate before they
     * are called.
     */
    MainActivity _activity;
    private ProgressDialog progressDialog = null;
    private BillingClient billingClient;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // This runs before _activity is assigned, so it works only through the context passed in.
        getIMEI(this);
        _activity = this;
        paymsg="pay:0";
    }

    /**
     * adUnitId is used only on the first call; later calls reuse the existing ad unit. Both runnables
     * are queued on the UI thread in order, so the ad exists before the load step reads it.
     */
    public void loadInterstitial(String adUnitId) {
        if (interstitialAd==null ) {
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitialAd = new InterstitialAd(_activity);
                    interstitialAd.setAdUnitId(adUnitId);
                    adlistener = new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d(TAG, "onAdLoaded");
                            adisready=true;
                            adisloading=false;
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                            Log.d(TAG, message);
                            adisready=false;
                            adisloading=false;
                        }
                        @Override
                        public void onAdClosed(){
                            Log.e(TAG,"onAdClosed");
                            adisready=false;
                            adisloading=false;
                        }
                    };
                    interstitialAd.setAdListener(adlistener);
                }
            });
        }
        Log.d(TAG, "Interstitial ad is trying to load.");
        // The flag is set only inside the runnable once a request is sent; if the ad is already
        // loaded, no request is made and the flag stays false.
        if (!adisloading) {
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "Interstitial ad is starting to load.");
                    if (!interstitialAd.isLoaded()) {
                        Log.d(TAG, "Interstitial ad is requesting.");
                        // The emulator is registered as a test device, so requests from an
                        // emulator get test ads.
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                        Log.d(TAG, "Interstitial ad is loading.");
                        interstitialAd.loadAd(adRequest);
                        adisloading = true;
                        Log.d(TAG, "Interstitial ad is going to be loaded.");
                    }
                }
            });
        }

    }

    /**
     * The ad is shown only if already loaded; otherwise nothing is shown and no new load starts,
     * so the caller has to call loadInterstitial again.
     */
    public void showInterstitial(String msg) {
        adisshown=true;
        if (interstitialAd == null) {
            Log.d(TAG, "interstitialAd == null");
        } else {
            _activity.runOnUiThread(new Runnable() {                //UI线程的run
                public void run() {                    //若插页广告载入返回真
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d(TAG, "Interstitial ad was not ready to be shown.");
                    }
                }
            });
        }
    }

    /**
     * Only the four listed AdRequest codes get text; any other code yields "", so the log line
     * reads "onAdFailedToLoad ()".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    /**
     * The message is logged at once, and the toast is posted to the UI thread from a short-lived
     * worker thread, so this can be called from any thread.
     */
    public void showinfo(final String message) {
        Log.d(TAG, message);
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    /**
     * Returns true as soon as any network reports CONNECTED; for example, Wi-Fi disconnected but
     * mobile connected gives true. A missing service or network list gives false.
     */
    public static boolean checkConState(Context context) {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info[] = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                        break;
                    }
                }
            }
        }
        return netstate;
    }

    /**
     * Messages take the form "name:arg", so "uuid:x" returns "uuid:" plus the device id. Input
     * with no colon, or nothing after it, splits into one element and returns "". An unknown name
     * throws from getMsg. showad hands its argument on to showInterstitial and returns "".
     */
    public String OnCppMessage(String msg) {
        String result="";
        Log.d("receive call", "uuid:"+deviceId);
        String[] array = msg.split(":");
        if (array.length>1)
        {
            switch (AppMessage.getMsg(array[0].toLowerCase()))
            {
                case pay:
                    result=paymsg;
                    break;
                case uuid:
                    result="uuid:"+deviceId;
                    break;
                case hello:
                    result="hello:world!";
                    break;
                case showad:
                    showInterstitial(array[1]);
                    break;
                // Exit finishes the activity and still returns "" to the caller.
                case exit:
                    exitGame();
                    break;
            }
        }
        return result;
    }

    /**
     * Only exit has an effect here; other known names are ignored, and input without an argument
     * after the colon does nothing.
     */
    public void OnJavaMessage(String msg) {
        Log.d("receive call", "uuid:"+deviceId);
        String[] array = msg.split(":");
        if (array.length>1)
        {
            switch (AppMessage.getMsg(array[0].toLowerCase()))
            {
                case exit:
                    exitGame();
                    break;
            }
        }
    }

    /**
     * Raises the music stream by one step with the system volume UI shown; onCreate binds the
     * hardware keys to the same stream.
     */
    public void setvolumeup(String msg) {
        Log.d(TAG,"setvolumeup.");
        AudioManager audiomanage=(AudioManager)getSystemService(Context.AUDIO_SERVICE); //获取音频服务
        audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);  //调高音量
    }

    public void setvolumedown(String msg) {
        Log.d(TAG,"setvolumedown.");
        AudioManager audiomanage=(AudioManager)getSystemService(Context.AUDIO_SERVICE); //获取音频服务
        audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  //调低音量
    }

    /**
     * The telephony device id is preferred; if it is null, the Wi-Fi MAC is used. If both are
     * null, deviceId stays null and a "uuid" message returns "uuid:null".
     */
    private void getIMEI(Context context){
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   //1.第一种方法：获取IMEI号，唯一的设备ID,GSM手机的 IMEI 和 CDMA手机的 MEID
        if (TelephonyMgr.getDeviceId() != null) {
            deviceId = TelephonyMgr.getDeviceId();
        }
        else        //2.第二种方法：获取WiFi MAC地址
        {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // 获取WiFi连接信息
            WifiInfo info = wifi.getConnectionInfo();
            // Colons are stripped, so a1:b2:c3:d4:e5:f6 becomes a1b2c3d4e5f6; with no MAC it stays null.
            if (info.getMacAddress() != null) deviceId  = info.getMacAddress().replaceAll(":", "").trim();            //删除所有冒号，和多余空格
        }
    }

    private void exitGame() {
        finish();
    }

    /**
     * Builds the billing client and starts its connection asynchronously; setup or purchase
     * failures only show a dialog, and any OK purchase update sets paymsg to "pay:1" whatever the
     * SKU.
     */
    public void loadIAB(String base64EncodedPublicKey) {
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    paymsg="pay:1";
                } else {
                    ShowDialog("Error", "Purchase failed: " + responseCode);
                }
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    ShowDialog("Error", "Problem setting up in-app billing: " + responseCode);
                }
            }
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected.");
            }
        });
    }

    public String checkBought(String msg){
        // Checks the client's in-app purchase list for an exact SKU match; checkBought("coins")
        // returns "coins" when that SKU was bought, otherwise "NONE".
        for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if (purchase.getSku().equals(msg)) return msg;
        }
        return "NONE";
    }

    public void Buy(final String sku) {
        // Only starts the purchase flow; the outcome arrives later in onPurchasesUpdated, which
        // updates paymsg or shows an error.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build();
        billingClient.launchBillingFlow(_activity, params);
    }

    /**
     * alert builds and shows a dialog, so it is posted to the UI thread rather than run on the
     * caller's thread.
     */
    void ShowDialog(final String title, String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                alert(title, message);
            }
        });
    }

    void alert(String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(title);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The message is returned at once, before the posted runnable has shown the dialog.
     */
    public String Startloading(final String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                loading(message);
            }
        });
        return message;
    }

    void loading(String message) {
        // Each call replaces the stored reference, so Stoploading dismisses only the most recent
        // dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setMax(1);
        progressDialog.show();
    }

    public String Stoploading(String message) {
        // Queued after the loading runnable, so a dialog not yet shown is still dismissed.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                if(progressDialog != null) progressDialog.dismiss();
            }
        });
        return message;
    }

    /**
     * Returns 1 when the language code ends in "zh", as for a Chinese locale, and 0 otherwise, for
     * example for "en".
     */
    public int isChinese() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d(TAG,"Local language is: " + language);
        if(language.endsWith("zh")) return 1;
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session in onStart; onStop ends it, so the two calls stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        PowerManager pm = (PowerManager) _activity.getSystemService(Context.POWER_SERVICE);
        // A new lock is created and acquired on every resume to keep the screen bright; onPause
        // releases it, and ON_AFTER_RELEASE keeps the screen on briefly after that.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, TAG);
//保持唤醒
        mWakeLock.acquire();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume so the screen can turn off while the game is not in
        // the foreground.
        if(mWakeLock != null) {
            mWakeLock.release();
        }}
}
