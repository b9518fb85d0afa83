/*
 * Holds the SDK's constants and a lazily created private settings instance, which is reached only
 * through static setters and getters. The defaults match the PRODUCT_SERVER case of setServer.
 * setServer swaps the server, material, eth web and eth paths together, while the single setters
 * override one value each. Endpoint paths are built from "/ad/v", a version number and a suffix.
 * getMiddlePath maps product codes to cache subfolder names.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

public final class Config
{
    static final String CONFIG = "CONFIG";
    static final String IMPRESSION = "IMPRESSION";
    static final String REQ = "REQ";
    static final String BID = "BID";
    static final String CLICK = "CLICK";
    static final String WATCH = "WATCH";
    
    /**
     * Endpoint suffixes. Each is joined after the "/ad/v" prefix and a version number in the path
     * fields below.
     */
    private static final String CONFIG_PATH = "/CONSUMER_AD_CONFIG";
    private static final String BID_PATH = "/CONSUMER_AD_READY";
    private static final String REQ_PATH = "/CONSUMER_AD_REQ";
	private static final String IMPRESSION_PATH = "/CONSUMER_AD_IMPRESSION";
	private static final String CLICK_PATH = "/CONSUMER_AD_CLICK";
	private static final String WATCH_PATH = "/CONSUMER_AD_WATCH";
	private static final String AD_V_PATH = "/ad/v";

    /**
     * Base addresses chosen by setServer for each server code.
     */
    private static final String TEST_AD_SERVER = "http://test.adserver.example:50000";
    private static final String TEST_AD_METERIAL = "https://storage.adserver.example/ad-test-material";

	private static final String STAGE_AD_SERVER = "http://stage.adserver.example:50000";
	private static final String STAGE_AD_METERIAL = "https://storage.adserver.example/ad-stage-material";
	
	private static final String DEV_AD_SERVER = "";
	private static final String DEV_AD_METERIAL = "https://storage.adserver.example/ad-dev-material";
	
	private static final String PRODUCT_AD_SERVER = "https://sdk.adserver.example";
	private static final String PRODUCT_AD_METERIAL = "https://cdn.adserver.example";

	static final String PRODUCT_WEB_ETH = "https://wallet.adserver.example";
	static final String STAGE_WEB_ETH = "http://stage.wallet.adserver.example";
	static final String TEST_ETH = "";
	
	static final String PRODUCT_ETH = "https://api.adserver.example/product";
	static final String STAGE_ETH = "https://stage-api.adserver.example/stage";
	static final String DEV_ETH = "https://dev-api.adserver.example/dev";
	
	static final String ETH_ADDRESSCOUNT = "/ad-eth-addresscount";
	static final String ETH_PUTADDRESS = "/ad-eth-putaddress";
	static final String ETH_GETMYINFO = "/ad-eth-getmyinfo";
	static final String ETH_WITHDRAW = "/ad-eth-withdraw";

	/**
	 * Version numbers placed in endpoint paths. Config and impression use 1, and the rest use 3.
	 * For example, bidPath is "/ad/v3/CONSUMER_AD_READY".
	 */
	static final int MAX_SERVER_VERSION = 3;
	static final int MIN_SERVER_VERSION = 1;
	static final int BANNER_WIDTH = 640;
	static final int BANNER_HEIGHT = 100;
	/**
	 * Slide time in milliseconds. BANNER_ROLLING_INTERVAL is 60000 ms, which Banner divides by
	 * 1000 into 60 timer ticks.
	 */
	static final int BANNER_ROLLING_DURATION = 1000;
	static final int BANNER_ROLLING_INTERVAL = (60 * 1000);
	
	static final int BID_REFRESH_MAX = 5;
	/**
	 * 256 * 1024 * 1024 = 268435456 bytes.
	 */
	static final long CACHE_SIZE_BYTE = (256 * (1024 * 1024));
	static final String TMP = ".tmp";
	static final String BANNER_PATH = "/banner/";
	static final String INTERSTITIAL_PATH = "/interstitial/";
	static final String VIDEO_PATH = "/video/";
	static final String POINT_WINDOW = "point.window";
	/**
	 * The two values for coordinateAccuracy. The default is INTEGER.
	 */
	static final String INTEGER = "integer";
	static final String DECIMAL = "decimal";
	
	static final String WEB_CLOSE = "http://close/";

	public static final boolean DEBUG_MODE = false;

	public static final String LOG_TAG = "zena2d";
	public static final String VERSION = "1.0.4";

	public static final String CACHE_DIR = "Zena2d";

	/**
	 * Result codes exposed as public strings.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String EXCEEDED_IMPRESSION = "EXCEEDED_IMPRESSION";
	public static final String ALREADY_ADREQ = "ALREADY_ADREQ";
	public static final String AD_NOTFOUND = "AD_NOTFOUND";
	public static final String AD_DISABLED = "AD_DISABLED";
	public static final String AD_EXPIRED = "AD_EXPIRED";
	public static final String IS_BLOCKED = "IS_BLOCKED";
	public static final String NO_ADID = "NO_ADID";
	public static final String ONLY_ONCEDAY = "ONLY_ONCEDAY";

	public static final String UNKNOWN = "UNKNOWN";
	public static final String UNKNOWN_MEDID = "UNKNOWN_MEDID";
	public static final String NOT_FILE = "NOT_FILE";

	public static final String INVALID_ADDR = "INVALID_ADDR";
	public static final String EXCEEDED_ADDR="EXCEEDED_ADDR";
	public static final String NEED_ADDR="NEED_ADDR";
	public static final String CANNOT_EDITADDR="CANNOT_EDITADDR";
	public static final String INSUFFICIENT_FUNDS="INSUFFICIENT_FUNDS";
	public static final String WITHDRAW_TIMEOUT="WITHDRAW_TIMEOUT";
	public static final String NOTENOUGH_POINT = "NOTENOUGH_POINT";
	public static final String RESPONSE_ERROR = "RESPONSE_ERROR";

	private static Config instance;

    /**
     * Field defaults equal what setServer(PRODUCT_SERVER) assigns. The version-based paths are
     * fixed, and no setter here changes them.
     */
    private int server = Zena2d.PRODUCT_SERVER;
    private String serverPath = PRODUCT_AD_SERVER;
    private String meterialPath = PRODUCT_AD_METERIAL;
	private String ethWebPath = PRODUCT_WEB_ETH;
	private String ethPath = PRODUCT_ETH;
    private String configPath = AD_V_PATH + Config.MIN_SERVER_VERSION + CONFIG_PATH;
    private String bidPath = AD_V_PATH + Config.MAX_SERVER_VERSION + BID_PATH;
    private String reqPath = AD_V_PATH + Config.MAX_SERVER_VERSION + REQ_PATH;
	private String impressionPath = AD_V_PATH + Config.MIN_SERVER_VERSION + IMPRESSION_PATH;
	private String clickPath = AD_V_PATH + Config.MAX_SERVER_VERSION + CLICK_PATH;
	private String watchPath = AD_V_PATH + Config.MAX_SERVER_VERSION + WATCH_PATH;
    private String coordinateAccuracy = INTEGER;
    private int bannerRollingInterval = BANNER_ROLLING_INTERVAL;
	private int bannerRollingDuration = BANNER_ROLLING_DURATION;
    private int bidRefreshMax = BID_REFRESH_MAX;
    private long cacheSizeByte = CACHE_SIZE_BYTE;

    private static Config getInstance()
    {
    	if (instance == null)
    	{
    		instance = new Config();
    	}

    	return instance;
    }

    static void setServer(int server)
    {
    	Config config = Config.getInstance();
        config.server = server;

    	// The server code is stored even when it matches none of the cases. The paths are then
    	// left unchanged. Calling setServer after setServerPath, setMeterialPath or setEthPath
    	// overwrites those values, so the single setters must come later.
    	switch (server)
        {
        	case Zena2d.STAGE_SERVER:
        	{
        		config.serverPath = STAGE_AD_SERVER; 
        		config.meterialPath = STAGE_AD_METERIAL;
				config.ethWebPath = STAGE_WEB_ETH;
				config.ethPath = STAGE_ETH;
        		break;
        	}
        	case Zena2d.PRODUCT_SERVER:
        	{
        		config.serverPath = PRODUCT_AD_SERVER;
        		config.meterialPath = PRODUCT_AD_METERIAL;
				config.ethWebPath = PRODUCT_WEB_ETH;
				config.ethPath = PRODUCT_ETH;
        		break;
			}
        	case Zena2d.TEST_SERVER:
        	{
        		config.serverPath = TEST_AD_SERVER;
        		config.meterialPath = TEST_AD_METERIAL;
				// Under TEST_SERVER, both eth paths are set to TEST_ETH.
				config.ethWebPath = TEST_ETH;
				config.ethPath = TEST_ETH;
        		break;
        	}
        }
    }

    static void setServerPath(String serverPath)
    {
        Config config = Config.getInstance();
        config.serverPath = serverPath;
    }

    static void setMeterialPath(String meterialPath)
    {
    	Config config = Config.getInstance();
        config.meterialPath = meterialPath;
    }

	static void setEthPath(String ethPath)
	{
		Config config = Config.getInstance();
		config.ethPath = ethPath;
	}

    /**
     * Value in milliseconds. Banner reads it once, when it builds its timer, so a change affects
     * only banners created afterwards.
     */
    static void setBannerRollingInterval(int rollingInterval)
    {
        Config config = Config.getInstance();
        config.bannerRollingInterval = rollingInterval;
    }

    static void setBidRefreshMax(int refreshMax)
    {
        Config config = Config.getInstance();
        config.bidRefreshMax = refreshMax;
    }

    static void setCacheSizeByte(long sizeByte)
    {
    	Config config = Config.getInstance();
        config.cacheSizeByte = sizeByte;
    }

    static void setCoordinateAccuracy(String coordinateAccuracy)
    {
    	Config config = Config.getInstance();
        config.coordinateAccuracy = coordinateAccuracy;
    }

    static int getServer()
    {
        return Config.getInstance().server;
    }

    static String getServerPath()
    {
        return Config.getInstance().serverPath;
    }

    static String getMeterialPath()
    {
        return Config.getInstance().meterialPath;
    }

    static String getEthWebPath()
	{
		return Config.getInstance().ethWebPath;
	}

	static String getEthPath()
	{
		return Config.getInstance().ethPath;
	}
    
    static String getConfigPath()
    {
        return Config.getInstance().configPath;
    }

    static String getBidPath()
    {
        return Config.getInstance().bidPath;
    }
    
    static String getReqPath()
    {
        return Config.getInstance().reqPath;
    }

	static String getImpressionPath()
	{
		return Config.getInstance().impressionPath;
	}

	static String getClickPath()
	{
		return Config.getInstance().clickPath;
	}

	static String getWatchPath()
	{
		return Config.getInstance().watchPath;
	}
 
    static int getBannerRollingInterval()
    {
        return Config.getInstance().bannerRollingInterval;
    }
 
    static int getBidRefreshMax()
    {
        return Config.getInstance().bidRefreshMax;
    }
 
    static long getCacheSizeByte()
    {
        return Config.getInstance().cacheSizeByte;
    }

    static String getCoordinateAccuracy()
    {
        return Config.getInstance().coordinateAccuracy;
    }

    static String getMiddlePath(int product)
    {
        // Unknown product codes return the empty string and log a message.
        String middlePath = "";

    	switch (product)
        {
            case Zena2d.BANNER:
        	    middlePath = Config.BANNER_PATH;
            	break;
            case Zena2d.INTERSTITIAL:
               	middlePath = Config.INTERSTITIAL_PATH;
            	break;
            case Zena2d.VIDEO:
            	middlePath = Config.VIDEO_PATH;
            	break;
               default: Log.d(Config.LOG_TAG, "getMiddlePath : ProductTypeError");
        }

        return middlePath;
    }

	/**
	 * This class has no setter for bannerRollingDuration, so it always returns
	 * BANNER_ROLLING_DURATION.
	 */
	static int getBannerRollingDuration()
	{
		return Config.getInstance().bannerRollingDuration;
	}
}
