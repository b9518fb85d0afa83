/*
 * Runs the ad SDK as one shared object that the host app drives through public calls, while
 * network and download results come back through listeners registered with ListenerManager. init
 * stores the host activity, records install time and baseband, and fetches the advertising ID;
 * once it arrives, a config request is sent, and its reply fills Config and triggers onInit.
 * readyAd sends a bid, the bid reply downloads the creative files, and a finished download reports
 * onReady. createAd sends an ad request, whose reply builds a Banner or starts the interstitial or
 * video screen. Impressions, clicks and video watches are reported back and rewards are forwarded.
 * Shared state (isInit, the banner flags, bidRefreshCount, subActivity/subIntent) ties these steps
 * together, so calls must follow init, onInit, readyAd, createAd.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evrazo.aos_zena2d_sdk.listener.IListenerDownLoad;
import com.evrazo.aos_zena2d_sdk.listener.IListenerNetwork;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Lifecycle callbacks let the object follow the host activity, and AdvertisingIdClient.Listener
 * delivers the advertising ID. It holds activity references, so onActivityDestroyed drops them and
 * a later init supplies new ones.
 */
@SuppressLint("StaticFieldLeak")
public class Zena2d implements Application.ActivityLifecycleCallbacks,
        AdvertisingIdClient.Listener {

    /**
     * Server selectors are handed unchanged to Config.setServer and read back by getServer.
     */
    public static final int CHANGE_SERVER = -1;
    public static final int DEV_SERVER = 0;
    public static final int STAGE_SERVER = 1;
    public static final int PRODUCT_SERVER = 2;
    public static final int TEST_SERVER = 3;

    /**
     * Product codes. POINT is also the upper bound: readyAd, isReadyAd and createAd act only on
     * product < POINT, so POINT and higher are ignored by them.
     */
    public static final int BANNER = 0;
    public static final int INTERSTITIAL = 1;
    public static final int VIDEO = 2;
    public static final int POINT = 3;

    /**
     * Unregistered in onActivityDestroyed only when it is non-null.
     */
    private PackageEventReceiver receiver;
    private static Zena2d instance = null;

    /**
     * The host activity passed to init. It is used for the UI thread, preferences, toasts and
     * starting intents, and it is set to null when that activity is destroyed.
     */
    private Activity clientActivity;
    /**
     * Set through setSubActivity by the ad screen. The watch handlers cast it to AdView to close
     * it.
     */
    private Activity subActivity;
    /**
     * The last ad or point-window intent started. onActivityResumed starts it again while
     * subActivity is null.
     */
    private Intent subIntent;

    private IListenerZena2d mainListener;

    /**
     * Null after a failed ID lookup. getLimitAdTrackingEnabled treats null as limited, so getAdID
     * then returns null.
     */
    private AdvertisingIdClient.AdInfo adInfo;
    private String band = "";
    /**
     * UTC time of the first init, persisted by checkLocalData.
     */
    private String installTime = "";
    private ProgressDialog progressDialog;
    /**
     * Becomes true in adConfig when the config request is sent, not when its reply arrives, and
     * goes back to false on config errors.
     */
    private boolean isInit = false;

    private Banner banner;
    /**
     * Set by readyAd(BANNER) and cleared by createAd and removeBanner. createAd refuses to show a
     * banner without it.
     */
    private boolean isBannerReady = false;
    /**
     * Starts true, so reqToAd builds no banner until createAd clears it. removeBanner sets it
     * again, so an ad reply that arrives after removal builds nothing.
     */
    private boolean isBannerRemove = true;

    /**
     * Counts re-bids caused by campaigns that point at the host app's own package. adBid resets it
     * on each fresh bid.
     */
    private int bidRefreshCount = 0;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private Zena2d() {
    }

    /**
     * Creates the instance on the first call. Every later call returns that same object.
     */
    public static Zena2d getInstance() {
        if (instance == null) {
            instance = new Zena2d();
        }

        return instance;
    }

    public void setServer(int server) {
        Config.setServer(server);
    }

    /*
     * 서버로부터 config 파일을 받기 전에 먼저 초기화를 진행한다.
     * 초기화 완료 후 onInit 콜백 -> createAd 로 각 product 생성
     */
    public void init(Activity activity, IListenerZena2d listener) {
        if (instance == null) {
            return;
        }
        // Registering on the Application makes callbacks arrive for every activity in the app.
        // Each handler compares against clientActivity where only the host matters.
        clientActivity = activity;
        clientActivity.getApplication().registerActivityLifecycleCallbacks(this);
        // Keeps whatever ListenerManager returns from setMainListener, not the raw argument.
        this.mainListener = ListenerManager.getInstance().setMainListener(listener);

        // The network listeners must be registered before checkAdid, because its callback can send
        // the config request whose reply needs the AD_CONFIG handler.
        setListener();
        checkLocalData();
        checkEmulator();

        // Each init, also one on a new activity after the last was destroyed, requests the config.
        isInit = false;
        // The ID lookup is asynchronous. The config request goes out from
        // onAdvertisingIdClientFinish or onAdvertisingIdClientFail.
        checkAdid();

        Log.d(Config.LOG_TAG, "init");

        // A banner survives onActivityDestroyed (only its views are destroyed). When one exists,
        // it is rebuilt below for the new activity.
        if (banner == null) {
            return;
        }

        // After a 100 ms pause, on a background thread and then the UI thread, the old banner's
        // time count and pending bid entries are carried into a new Banner bound to the new
        // activity. The third argument is false here, while reqToAd passes true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                clientActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int timeCount = banner.getTimeCount();
                        ArrayList<BidInfoObj> list = banner.getBidInfoObjs();
                        banner.onDestroyed();

                        banner = new Banner(clientActivity, timeCount, false);
                        banner.addBidInfoObjs(list);
                    }
                });
            }
        }).start();
    }

    /*
     * 패키지 설치/삭제/교체 이벤트 리시버 설정
     */
    private void setReceiver() {
        // Package add, remove and replace broadcasts carry a package: URI. Without
        // addDataScheme("package") the filter would match none of them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        receiver = new PackageEventReceiver();
        clientActivity.registerReceiver(receiver, filter);
    }

    /*
     * 네트워크 리스너 설정
     * 각 전문에 대한 콜백을 받기위해 설정
     */
    private void setListener() {
        // Config callback
        IListenerNetwork listenerConfig = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                // Returns null after checkResError has already notified the listener, so each
                // handler only needs to stop.
                JSONObject jsonObj = checkResError(product, Config.CONFIG, data);
                if (jsonObj == null) return;

                // Keys and Values are parallel arrays paired by index into one map.
                ArrayList<String> keys = Util.JsonObjectGetArrayList(jsonObj, "Keys");
                ArrayList<String> values = Util.JsonObjectGetArrayList(jsonObj, "Values");
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < keys.size(); i++) {
                    map.put(keys.get(i), values.get(i));
                }

                // Rolling time arrives in seconds and is stored in milliseconds ("30" becomes
                // 30000). Cache size arrives in megabytes and is stored in bytes ("50" becomes
                // 52428800). A key missing from the reply gives null, and Integer.parseInt then
                // throws NumberFormatException.
                Config.setCoordinateAccuracy(map.get("Coordinate accuracy"));
                Config.setBannerRollingInterval(Integer.parseInt(map.get("Banner rolling time")) * 1000);
                Config.setCacheSizeByte(Integer.parseInt(map.get("Maximum cache size")) * 1024 * 1024);
                Config.setBidRefreshMax(Integer.parseInt(map.get("Number of ad re-requests")));

                // CacheManager is first touched here, after the cache size has been placed in
                // Config.
                CacheManager.getInstance();

                // This is the only place that reports a successful init.
                mainListener.onInit(true, "");
            }

            @Override
            public void onError(int product, String type, String error) {
                isInit = false;
                mainListener.onInit(false, error);
            }
        };

        // Bid callback
        IListenerNetwork listenerBid = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                JSONObject jsonObj = checkResError(product, Config.BID, data);
                if (jsonObj == null) return;

                // adBid normally registers the entry before sending the bid. If it is gone, a new
                // one is made from the callback's type string, in the slot where adBid passes
                // medID.
                BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, false);
                if (bidInfoObj == null) {
                    bidInfoObj = new BidInfoObj(type, product, false);
                    BidManager.getInstance().addBidInfo(product, bidInfoObj);
                }

                // A campaign whose URL names the host app's own package is dropped and bid again
                // through refreshBid. That repeats until Config's re-request limit is passed.
                String url = checkUrl(jsonObj);
                boolean isSame = checkEqualPackageName(url);
                if (isSame) {
                    refreshBid(product, type);
                    return;
                }

                // The bid JSON is stored on the entry before bidToDownLoad reads its file names
                // from it.
                bidInfoObj.setBidInfo(jsonObj);
                bidToDownLoad(product, bidInfoObj);
            }

            @Override
            public void onError(int product, String type, String error) {
                // Takes the entry out with the remove flag, so the next readyAd starts a new bid
                // instead of seeing a half-filled one.
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onReady(product, false, error);
            }
        };

        // Ad req callback
        IListenerNetwork listenerReq = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                JSONObject jsonObj = checkResError(product, Config.REQ, data);
                if (jsonObj == null) return;

                // Read without the remove flag, because reqToAd removes the entry itself through
                // getBidObj(product, true).
                BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, false);

                // Auto entries come from adBid(…, true). They feed the running banner's rotation.
                // Manual ones go to reqToAd, which opens the ad.
                if (bidInfoObj.getAuto()) {
                    // 자동 요청일 경우
                    bidInfoObj = BidManager.getInstance().getBidInfo(product, true);
                    if (banner != null) {
                        banner.addBidInfoObj(bidInfoObj);
                    }
                } else {
                    reqToAd(product);
                }
            }

            @Override
            public void onError(int product, String type, String error) {
                // The entry is removed, and its auto flag picks the callback: onReady for
                // rotation, onCreate for an explicit createAd.
                BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, true);
                if (bidInfoObj.getAuto()) {
                    // 자동 요청일 경우
                    mainListener.onReady(product, false, error);
                } else {
                    mainListener.onCreate(product, false, error);
                }
            }
        };

        // Impression callback
        IListenerNetwork listenerImp = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                // Success is silent. Only the error branches inside checkResError reach the
                // listener.
                checkResError(product, Config.IMPRESSION, data);
            }

            @Override
            public void onError(int product, String type, String error) {
                mainListener.onError(product, Config.IMPRESSION, error);
            }
        };

        // Ad click callback
        IListenerNetwork listenerClick = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                JSONObject jsonObj = checkResError(product, Config.CLICK, data);
                if (jsonObj == null) return;

                // Only interstitial clicks can grant a reward. The amount comes from "Rewards",
                // where an empty value counts as 0, and zero or negative amounts send nothing. For
                // example, "Rewards":"10" calls onReward with the "Reward" string and 10.
                if (INTERSTITIAL == product) {
                    String rewardStr = Util.getValueStr(jsonObj, "Rewards");
                    int reward = "".equals(rewardStr) ? 0 : Integer.parseInt(rewardStr);
                    if (reward <= 0) return;

                    mainListener.onReward(product, Util.getValueStr(jsonObj, "Reward"), reward);
                }
            }

            @Override
            public void onError(int product, String type, String error) {
                mainListener.onError(product, Config.CLICK, error);
            }
        };

        // Video watch callback
        IListenerNetwork listenerVideoWatch = new IListenerNetwork() {
            @Override
            public void onSuccess(int product, String type, String data) {
                JSONObject jsonObj = checkResError(product, Config.WATCH, data);
                if (jsonObj == null) return;

                String rewardStr = Util.getValueStr(jsonObj, "Rewards");
                // Unlike the click handler, a watch reward is forwarded even when the amount is 0.
                int reward = "".equals(rewardStr) ? 0 : Integer.parseInt(rewardStr);

                mainListener.onReward(product, Util.getValueStr(jsonObj, "Reward"), reward);

                // The ad screen is closed after both a success and an error. The cast requires the
                // registered sub activity to be an AdView.
                if (subActivity != null) {
                    ((AdView) subActivity).onClose();
                }
            }

            @Override
            public void onError(int product, String type, String error) {
                mainListener.onError(product, Config.WATCH, error);
                if (subActivity != null) {
                    ((AdView) subActivity).onClose();
                }
            }
        };

        // Download callback
        IListenerDownLoad listenerDown = new IListenerDownLoad() {

            @Override
            public void onDownLoad(File file, View view, int product) {
                // Called once per creative file: directly by bidToDownLoad for cached files and by
                // the network for fetched ones. The entry is marked ready and reported only when
                // plusLoadCount returns true.
                BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, false);
                if (!bidInfoObj.plusLoadCount()) {
                    return;
                }

                bidInfoObj.setReady();
                // Auto entries skip onReady and go straight to an ad request for the banner
                // rotation.
                if (bidInfoObj.getAuto()) {
                    adReq(product);
                } else {
                    mainListener.onReady(product, true, "");
                }
            }

            @Override
            public void onDownLoadError(String error, int product) {
                // A failed file download removes the whole bid entry, so the ad must be readied
                // again.
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onReady(product, false, error);
            }
        };

        // One handler per network message type. The single download handler sits under
        // DownLoadType.ALL, where bidToDownLoad also fetches it.
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_CONFIG, listenerConfig);
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_BID, listenerBid);
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_REQ, listenerReq);
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_IMPRESSION, listenerImp);
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_CLICK, listenerClick);
        ListenerManager.getInstance().addListener(ListenerManager.NetworkType.AD_VIDEOWATCH, listenerVideoWatch);
        ListenerManager.getInstance().addListener(ListenerManager.DownLoadType.ALL, listenerDown);
    }

    /*
     * 서버로부터 응답받은 error 처리
     */
    private JSONObject checkResError(int product, String netType, String data) {
        // A null body is reported as RESPONSE_ERROR with an empty message, and the caller stops.
        if (data == null) {
            mainListener.onError(product, Config.RESPONSE_ERROR, "");
            return null;
        }

        JSONObject jsonObj = Util.strToJson(data);
        // The reply's "Error" string picks the outcome. Only SUCCESS and ALREADY_ADREQ hand the
        // JSON back, and every other case notifies the listener and returns null.
        String error = Util.getValueStr(jsonObj, "Error");

        switch (error) {
            case Config.SUCCESS:
                return jsonObj;
            case Config.UNKNOWN:    // 그 외 알 수 없는 오류들
            case Config.UNKNOWN_MEDID:    // medID 가 없는 경우
                checkResUnknown(error, product, netType, data);
                break;
            case Config.AD_NOTFOUND:    // 광고가 없는 경우
            case Config.AD_DISABLED:    // 사용불가능한 광고 매체인 경우
            // No ad, disabled medium or exceeded quota removes the entry and reports onReady
            // false. A running banner is removed only when the failure is a bid reply for the
            // banner product.
            case Config.EXCEEDED_IMPRESSION:    // 광고 요청량을 초과한 경우
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onReady(product, false, error);

                if (Config.BID.equals(netType) && BANNER == product && banner != null) {
                    removeBanner();
                }

                break;
            // An expired ad surfaces through onCreate, since it fails at show time rather than at
            // ready time.
            case Config.AD_EXPIRED:    // 만료된 광고인 경우
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onCreate(product, false, error);
                break;
            // An ad that was already requested is treated as success, so the caller proceeds with
            // the JSON. The case is only logged.
            case Config.ALREADY_ADREQ:    // 이미 요청된 광고인 경우
                Log.d(Config.LOG_TAG, "error : " + error + " - " + product + " - " + data);
                return jsonObj;
            default:
                checkResUnknown(error, product, netType, data);

                Log.d(Config.LOG_TAG, "error : " + error + " - " + product + " - " + netType);
                break;
        }

        return null;
    }

    /**
     * Routes unknown errors by the message type that failed: config resets init, a bid drops the
     * entry, an ad request is reported by its auto flag, and a watch reports and closes the ad
     * screen. Any other type, such as impression or click, gets onError with the raw reply as the
     * message.
     */
    private void checkResUnknown(String error, int product, String netType, String data) {
        switch (netType) {
            case Config.CONFIG:
                isInit = false;
                mainListener.onInit(false, error);
                break;
            case Config.BID:
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onReady(product, false, error);
                break;
            case Config.REQ:
                BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, true);
                if (bidInfoObj.getAuto()) {
                    // 자동 요청일 경우
                    mainListener.onReady(product, false, error);
                } else {
                    mainListener.onCreate(product, false, error);
                }
                break;
            case Config.WATCH:
                mainListener.onError(product, error, data);
                if (subActivity != null) {
                    ((AdView) subActivity).onClose();
                }
                break;
            default:
                mainListener.onError(product, error, data);
                break;
        }
    }

    /*
     * 서버로부터 받은 응답에서 캠페인 URL 체크
     */
    private String checkUrl(JSONObject jsonObj) {
        return Util.getValueStr(jsonObj, "CampURL");
    }

    /*
     * 패키지명이 동일할 경우 check
     */
    private boolean checkEqualPackageName(String url) {
        // Takes the text after the only "=", so a URL ending in id=com.example.app yields
        // com.example.app. URLs with no "=" or several "=" give "" and never match.
        String packageName = "";
        if (url != null && !"".equals(url)) {
            String[] str = url.split("=");
            if (2 == str.length) {
                packageName = str[1];
            }
        }

        Log.d(Config.LOG_TAG, "checkEqualPackageName: " + clientActivity.getPackageName() + " : " + packageName);

        // True only when the campaign's package equals the host app's package.
        return clientActivity.getPackageName().equals(packageName);
    }

    /*
     * 캠페인 패키지명이 현재 앱과 같은 경우 bid 재요청
     */
    private void refreshBid(int product, String medID) {
        // The count rises before the test. With a limit of 3, the fourth same-package bid in a row
        // gives up because 4 > 3, so three re-bids are allowed.
        bidRefreshCount++;
        if (Config.getBidRefreshMax() < bidRefreshCount) {
            // 광고 요청 초과
            BidManager.getInstance().getBidInfo(product, true);
            // Giving up is reported with the AD_NOTFOUND code as the error text.
            mainListener.onReady(product, false, Config.AD_NOTFOUND);
        } else {
            String adID = getAdID();
            if (adID == null) {
                BidManager.getInstance().getBidInfo(product, true);
                mainListener.onReady(product, false, "no adid");
            } else {
                Network.getInstance().reqBidInfo(product, adID, medID, ListenerManager.NetworkType.AD_BID);
            }

            Log.d(Config.LOG_TAG, "bidRefreshCount: " + bidRefreshCount + " / " + Config.getBidRefreshMax());
        }
    }

    /*
     * 서버로부터 받은 URL로 소재 download
     */
    private void bidToDownLoad(int product, BidInfoObj bidInfoObj) {
        // For each creative file name, a cached file is reported at once to the download handler
        // with a null view. A missing one is fetched from Config's material path plus the
        // product's middle path plus the name.
        ArrayList<String> fileNames = bidInfoObj.getFileNames();
        String url = "";
        String path = "";
        for (String name : fileNames) {
            File file = FileManager.getFile(name);
            if (file != null) {
                IListenerDownLoad listener = ListenerManager.getInstance().getListener(ListenerManager.DownLoadType.ALL);
                if (listener != null) {
                    listener.onDownLoad(file, null, product);
                }
                Log.d(Config.LOG_TAG, "load : " + file.getPath());
            } else {
                url = Config.getMeterialPath() + Config.getMiddlePath(product) + name;
                path = FileManager.getFilePath(name);
                // The directory is created before each fetch, so the download target path exists.
                FileManager.createDir();
                Network.getInstance().reqDownLoad(url, path, ListenerManager.DownLoadType.ALL, null, product);
            }
        }

        Log.d(Config.LOG_TAG, "AD BillingType : " + Util.getValueStr(bidInfoObj.getBidInfo(), "BillingType"));
    }

    /*
     * 각 상품별 activity 시작
     */
    private void reqToAd(int product) {
        // Every branch removes the entry through getBidObj(product, true). If no file is ready,
        // getBidObj has already notified the listener.
        BidInfoObj bidInfoObj;
        switch (product) {
            case BANNER:
                final BidInfoObj bannerInfo = getBidObj(product, true);
                // No banner is built when removeBanner has run, or when createAd has not cleared
                // isBannerRemove.
                if (bannerInfo == null || isBannerRemove) return;
                clientActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Banner views are created on the UI thread, with a time count of 0 for a
                        // new banner.
                        banner = new Banner(clientActivity, 0, true);
                        banner.addBidInfoObj(bannerInfo);
                    }

                });
                break;
            case INTERSTITIAL:
                bidInfoObj = getBidObj(product, true);
                if (bidInfoObj == null) return;
                // The ad screen gets the medID, the eth flag and the bid JSON as a string.
                // startActivity also stores the intent as subIntent.
                startActivity(Interstitial.class, bidInfoObj.getMedID(), bidInfoObj.getEth(), bidInfoObj.getBidInfo().toString());
                break;
            case VIDEO:
                bidInfoObj = getBidObj(product, true);
                if (bidInfoObj == null) return;
                startActivity(VideoExo.class, bidInfoObj.getMedID(), bidInfoObj.getEth(), bidInfoObj.getBidInfo().toString());
                break;
            default:
                break;
        }
    }

    private void checkLocalData() {
        // Preferences file "zena2d". A stored value is kept, so the time always reflects the first
        // init on this install.
        SharedPreferences pref = clientActivity.getSharedPreferences("zena2d", Context.MODE_PRIVATE);
        installTime = pref.getString("installTime", "");
        if (!"".equals(installTime)) return;

        // Formats the time as yyyy-MM-dd HH:mm:ss in UTC, so the value does not depend on the
        // device time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        installTime = dateFormat.format(new Date());

        SharedPreferences.Editor edit = pref.edit();
        edit.putString("installTime", installTime);
        edit.apply();
    }

    /*
     * 에뮬레이터 체크
     */
    private void checkEmulator() {
        String basebandVersion = Build.getRadioVersion();    // 폰이면 버전정보, 에뮬레이션이면 "" 또는 null 반환
        // A null baseband becomes "", so getBand never returns null. An empty value is what the
        // log treats as an emulator.
        band = basebandVersion == null ? "" : basebandVersion;

        Log.d(Config.LOG_TAG, "isEmulator : " + band.equals(""));
    }

    /*
     * 디바이스 고유 광고ID 할당
     */
    private void checkAdid() {
        // Runs on every init and every activity resume. The result arrives through the two
        // callbacks below.
        AdvertisingIdClient.getAdvertisingId(clientActivity, this);
    }

    /*
     * AdvertisingIdClient.Listener Methods
     */
    @Override
    public void onAdvertisingIdClientFinish(AdvertisingIdClient.AdInfo adInfo) {
        this.adInfo = adInfo;
        // isInit acts as a once-only latch for adConfig. checkAdid runs again on every
        // onActivityResumed, so without this check the config would be requested on each resume.
        // Error paths set isInit back to false, so the next resume retries, and init does so too.
        if (!isInit) {
            adConfig();
        }
    }

    @Override
    public void onAdvertisingIdClientFail(Exception exception) {
        // Clearing adInfo makes getAdID return null, so adConfig reports onInit(false, "no adid")
        // instead of sending a request.
        adInfo = null;
        if (!isInit) {
            adConfig();
        }
    }

    /*
     * check network
     */
    boolean checkNetwork() {
        return true;
    }

    /*
     * check init complete
     */
    private Boolean checkInit() {
        // isInit turns true once the config request is sent, so this check passes before
        // onInit(true) has arrived.
        if (!isInit) {
            Log.d(Config.LOG_TAG, "no init complete");
        }

        return isInit;
    }

    /*
     * 광고 준비 (bid 요청)
     */
    public void readyAd(int product, String medID) {
        if (!checkInit()) {
            return;
        }
        // Only one banner may exist. A second readyAd while one is shown fails with a message
        // asking for removeBanner first.
        if (product == BANNER) {
            if (banner != null) {
                mainListener.onReady(BANNER, false, "removeBanner call before");
                return;
            }
            adBid(product, medID, false);
            // Set right after the bid is sent, not after the download, so isReadyAd also checks
            // the file and the ready flag.
            isBannerReady = true;
        } else if (product < POINT) {
            adBid(product, medID, false);
        }
    }

    /*
     * 광고 준비 여부
     */
    public boolean isReadyAd(int product) {
        // True only when BidManager reports the file and the entry is ready. A banner additionally
        // needs isBannerReady from readyAd.
        boolean result = false;
        if (product == BANNER) {
            BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, false);
            if (BidManager.getInstance().isFile(product) && bidInfoObj.getReady() && isBannerReady) {
                result = true;
            }
        } else if (product < POINT) {
            BidInfoObj bidInfoObj = BidManager.getInstance().getBidInfo(product, false);
            if (BidManager.getInstance().isFile(product) && bidInfoObj.getReady()) {
                result = true;
            }
        }

        return result;
    }

    /*
     * 광고 노출
     */
    public void createAd(int product) {
        if (!checkInit()) {
            return;
        }
        if (product == BANNER) {
            // A banner needs a prior readyAd and no banner already shown. Clearing isBannerRemove
            // before the request lets reqToAd build the banner when the reply arrives.
            if (banner != null || !isBannerReady) return;
            isBannerReady = false;
            isBannerRemove = false;
            adReq(product);
        } else if (product < POINT) {
            adReq(product);
        }
    }

    /*
     * Ad req
     */
    private void adReq(int product) {
        // Without a valid ID the request is dropped. getAdID has already shown a toast.
        String adID = getAdID();
        if (adID == null) return;

        BidInfoObj bidInfoObj = getBidObj(product, false);
        // The request needs a ready entry that has not yet been requested. setReq(true) stops a
        // second createAd from sending a duplicate request for the same bid.
        if (bidInfoObj == null || !bidInfoObj.getReady() || bidInfoObj.getReq()) return;
        bidInfoObj.setReq(true);

        JSONObject bidInfo = bidInfoObj.getBidInfo();
        String medID = bidInfoObj.getMedID();
        String bidID = Util.getValueStr(bidInfo, "BidID");

        Network.getInstance().reqReqInfo(product, adID, medID, bidID, ListenerManager.NetworkType.AD_REQ);
    }

    /*
     * BidInfoObj 반환
     * readyAd 를 호출하지 않았다면 null 반환
     */
    private BidInfoObj getBidObj(int product, Boolean removeObj) {
        BidInfoObj bidInfoObj;
        // When BidManager reports no file, the listener is told to call readyAd first: onError for
        // auto entries, onCreate false otherwise, including when there is no entry. The remove
        // flag is applied in that branch too.
        if (!BidManager.getInstance().isFile(product)) {
            bidInfoObj = BidManager.getInstance().getBidInfo(product, removeObj);
            if (bidInfoObj != null && bidInfoObj.getAuto()) {
                mainListener.onError(product, "readyAd call before", "");
            } else {
                mainListener.onCreate(product, false, "readyAd call before");
            }
            return null;
        }

        return BidManager.getInstance().getBidInfo(product, removeObj);
    }

    private void startActivity(Class<?> cls, String medID, Boolean eth, String bidInfo) {
        Intent intent = new Intent(clientActivity, cls);
        // SINGLE_TOP reuses an ad screen already on top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("medID", medID);
        intent.putExtra("isEth", eth);
        intent.putExtra("bidInfo", bidInfo);

        // Stored so that onActivityResumed can start the same intent again while no sub activity
        // is registered.
        setSubIntent(intent);

        clientActivity.startActivity(intent);
    }

    /*
     * banner 를 제거 한다.
     */
    public void removeBanner() {
        // The flags are set even when no banner exists, so an ad reply still in flight will not
        // build one.
        isBannerReady = false;
        isBannerRemove = true;

        if (banner == null) {
            return;
        }

        // The banner's views are torn down on the UI thread, and banner is cleared there so init
        // will not rebuild it.
        clientActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String medID = banner.getMedID();
                ArrayList<BidInfoObj> list = banner.getBidInfoObjs();
                banner.onDestroyed();
                banner = null;

                // onClose uses the product of the first entry, so the banner is expected to hold
                // at least one.
                mainListener.onClose(list.get(0).getProduct(), medID);

                // Entries that were neither shown nor requested go back to BidManager as manual
                // bids. A later readyAd then finds them ready and reports onReady without a new
                // bid.
                for (BidInfoObj obj : list) {
                    if (!obj.getImpression() && !obj.getReq()) {
                        obj.setAuto(false);
                        BidManager.getInstance().addBidInfo(obj.getProduct(), obj);

                        Log.d(Config.LOG_TAG, "recycle: " + obj.getFileNames());
                    }
                }
            }
        });
    }

    public void clearBid() {
        BidManager.getInstance().clear();
    }

    /*
     * 포인트 창 생성
     */
    public void createPointWindow() {
        if (!checkInit()) {
            return;
        }
        // The point window needs init and a valid 36-character ID. The ID is passed as UTF-8 bytes
        // in Base64 under "resource".
        String adID = getAdID();
        if (adID == null) return;

        byte[] bytes = new byte[0];
        try {
            bytes = adID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps lines and ends the text with a newline. A 36-byte ID encodes to 48
        // characters plus "\n".
        String resource = Base64.encodeToString(bytes, Base64.DEFAULT);

        Intent intent = new Intent(clientActivity, PointWindowWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("resource", resource);
        setSubIntent(intent);
        clientActivity.startActivity(intent);
    }

    public int getServer() {
        return Config.getServer();
    }

    /*
     * 광고 입찰 요청
     */
    void adBid(int product, String medID, boolean auto) {
        // Every path starts with a valid ID. Without one, nothing is sent and only getAdID's toast
        // appears.
        String adID = getAdID();
        if (adID == null) {
            return;
        }

        BidInfoObj bidInfoObject = BidManager.getInstance().getBidInfo(product, false);
        // The ad is already downloaded and ready. An auto caller marks the entry auto and requests
        // it at once, and a manual caller is told onReady true without a new bid.
        if (BidManager.getInstance().isFile(product) && bidInfoObject.getReady()) {
            // 이미 준비된 상태인경우
            if (auto) {
                bidInfoObject.setAuto(true);
                adReq(product);
            } else {
                mainListener.onReady(product, true, "");
            }

            return;
        }

        // An entry marked ready while BidManager reports no file is dropped, so a fresh bid
        // replaces it.
        if (bidInfoObject != null && bidInfoObject.getReady()) {
            // 광고가 로드 되었지만 아직 show 전인 경우 다시 bid 요청을 하기위해 remove
            BidManager.getInstance().getBidInfo(product, true);
            bidInfoObject = null;
        }

        // The entry is registered before the network call, so the bid reply finds it. The refresh
        // counter starts again for this new bid.
        if (bidInfoObject == null) {
            // 첫 요청이거나 load 이후일 경우에 새로 request 받음
            bidRefreshCount = 0;

            BidInfoObj bidInfoObj = new BidInfoObj(medID, product, auto);
            BidManager.getInstance().addBidInfo(product, bidInfoObj);

            Network.getInstance().reqBidInfo(product, adID, medID, ListenerManager.NetworkType.AD_BID);
        } else {
            // A bid or download is still running. Nothing is sent and no callback fires, so the
            // original request's callbacks answer this caller too.
            Log.d(Config.LOG_TAG, "Biding or DownLoading...");
        }
    }

    /*
     * 광고 impression
     *: 해당 광고에 대한 show count
     */
    void adImpression(int product, String medID, JSONObject jsonObj) {
        String adID = getAdID();
        if (adID == null) return;

        // Only the BidID is taken from the shown ad's JSON. The reply goes to the impression
        // handler.
        String bidID = Util.getValueStr(jsonObj, "BidID");

        Network.getInstance().reqImpression(product, adID, medID, bidID, ListenerManager.NetworkType.AD_IMPRESSION);
    }

    /*
     * 광고 click
     */
    void adClick(int product, String medID, JSONObject jsonObj, String opOpt) {
        String adID = getAdID();
        if (adID == null) return;

        String bidID = Util.getValueStr(jsonObj, "BidID");
        // Without a campaign URL the click is neither reported nor opened.
        String url = checkUrl(jsonObj);
        if (url == null || "".equals(url)) {
            return;
        }

        // The POINT_WINDOW value opens the point window inside the app and sends no click report.
        // Any other URL is reported first and then opened.
        if (Config.POINT_WINDOW.equals(url)) {
            createPointWindow();
        } else {
            Network.getInstance().reqAdClick(product, adID, medID, bidID, url, opOpt, ListenerManager.NetworkType.AD_CLICK);

            openUrl(url);
        }
    }

    /*
     * 캠페인 url open
     */
    void adOpen(JSONObject jsonObj) {
        // Opens the campaign without sending a click report.
        String url = checkUrl(jsonObj);
        if (url == null || "".equals(url)) return;

        openUrl(url);
    }

    /*
     * 지정된 url 을 ACTION_VIEW 로 연다
     */
    void openUrl(String url) {
        // The URL is viewed through whatever app handles its scheme, started from the host
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        clientActivity.startActivity(intent);
    }

    /*
     * video 시청 완료 전송
     */
    void adVideoWatch(int product, String medID, JSONObject jsonObj, String opOpt) {
        String adID = getAdID();
        if (adID == null) return;

        // The reply goes to the watch handler, which forwards the reward and closes the ad screen.
        String bidID = Util.getValueStr(jsonObj, "BidID");

        Network.getInstance().reqAdVideoWatch(product, adID, medID, bidID, opOpt, ListenerManager.NetworkType.AD_VIDEOWATCH);
    }

    private boolean getLimitAdTrackingEnabled() {
        // A null adInfo counts as limited, which also ensures adInfo is non-null when getAdID
        // reads its ID.
        return (adInfo == null) || adInfo.isLimitAdTrackingEnabled();
    }

    /*
     * Return the user's advertising ID.
     */
    public String getAdID() {
        // A usable ID must have 36 characters, the hyphenated UUID form. A limited or missing ID
        // and a wrong length both show a toast and return null, on every call.
        String adId = getLimitAdTrackingEnabled() ? null : adInfo.getId();
        if (adId == null) {
            Toast.makeText(clientActivity, R.string.adidLimitToast, Toast.LENGTH_SHORT).show();
        } else if (36 != adId.length()) {
            Toast.makeText(clientActivity, R.string.invalidAdid, Toast.LENGTH_SHORT).show();
            adId = null;
        }
        return adId;
    }

    String getBand() {
        return band;
    }

    String getInstallTime() {
        return installTime;
    }

    Activity getClientActivity() {
        return clientActivity;
    }

    /**
     * Called by the ad screen. A non-null value stops onActivityResumed from starting subIntent
     * again.
     */
    void setSubActivity(Activity activity) {
        subActivity = activity;
    }

    Activity getSubActivity() {
        return subActivity;
    }

    void setSubIntent(Intent intent) {
        subIntent = intent;
    }

    Intent getSubIntent() {
        return subIntent;
    }

    /*
     * Create ProgressDialog
     */
    public void startDialog(Context context) {
        // Only one dialog exists at a time. Further calls are ignored until stopDialog. The text
        // comes from the host's resources, while the dialog is shown on the given context.
        if (progressDialog != null) return;

        progressDialog = ProgressDialog.show(context, "", clientActivity.getResources().getString(R.string.loading), true);
    }

    /*
     * ProgressDialog dismiss
     */
    public void stopDialog() {
        // Safe to call with no dialog showing, which is why onActivityDestroyed calls it
        // unconditionally.
        if (progressDialog == null) return;

        progressDialog.dismiss();
        progressDialog = null;
    }

    private void adConfig() {
        // isInit is set when the request is sent, so later ID callbacks skip adConfig while it is
        // in flight. The config error paths set it back to false.
        String adID = getAdID();
        if (adID == null) {
            mainListener.onInit(false, "no adid");
        } else {
            isInit = true;
            Network.getInstance().reqConfig(adID, ListenerManager.NetworkType.AD_CONFIG);
        }
    }

    /*
     * setActivityLifecycleCallbacks
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the host activity's resume drives the banner. Other activities still reach the
        // steps below.
        if (activity == clientActivity && banner != null) {
            banner.onResumed();
        }

        // Runs on every resume of any activity while an ad intent is stored and no ad screen is
        // registered, so the stored ad screen is started again.
        if (subActivity == null && subIntent != null) {
            clientActivity.startActivity(subIntent);
        }

        checkAdid();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pauses the banner only for the host activity, matching the resume handling above.
        if (activity == clientActivity && banner != null) {
            banner.onPaused();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the host activity's destruction tears the SDK down.
        if (activity != clientActivity) return;

        // The banner's views are destroyed, but the banner field is kept, which lets the next init
        // rebuild it with its time count and entries.
        clientActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.onDestroyed();
                }
            }
        });

        if (receiver != null) {
            clientActivity.unregisterReceiver(receiver);
        }
        // init registers the callbacks again on the next host activity.
        clientActivity.getApplication().unregisterActivityLifecycleCallbacks(this);

        // hide any dialogs that might be showing
        stopDialog();
        // Network listeners are cleared here, and setListener adds them again on the next init.
        ListenerManager.getInstance().clearList();
        ListenerManager.getInstance().clear();
        // remove references
        clientActivity = null;
        subActivity = null;
    }
}
