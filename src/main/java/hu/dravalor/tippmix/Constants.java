/*
 * Holds the app-wide constants: server endpoints, date patterns, fee and payout limits, and timing
 * and paging values, all exposed as static fields.
 */
package hu.dravalor.tippmix;

import java.util.Locale;

/**
 * Shared configuration values. Every endpoint below is built from one of the three base addresses,
 * so changing a base address moves all endpoints built on it. Each base address is a setting: the
 * JVM system properties app.server, app.statServer and app.postCodeServer replace it when set
 * (read once, when this class is loaded).
 */
public class Constants {

    /*
     * PRODUCTION AND STAT SERVER ADDRESS
     */
    public final static String SERVER_ADDRESS = System.getProperty("app.server", "https://api.tippmix.hu");
    public final static String STAT_SERVER_ADDRESS = System.getProperty("app.statServer", "http://stats-server.example");
    public final static String POST_CODE_SERVER_ADDRESS = System.getProperty("app.postCodeServer", "https://www.tippmix.hu");
    /**
     * Pre-match and live endpoints on the post-code server base.
     */
    public final static String POST_CODE_PRE_MATCH_ENDPOINT = POST_CODE_SERVER_ADDRESS + "/sportfogadas";
    public final static String POST_CODE_LIVE_ENDPOINT = POST_CODE_SERVER_ADDRESS + "/elo";

    public static final String JSON_KEY_DATA = "data";

    /**
     * Hungarian locale, built with the language and country constructor.
     */
    public static final Locale CURRNECY_LOCALE = new Locale("hu", "HU");

    /**
     * Patterns in SimpleDateFormat syntax: MM is the month, dd the day, EEEE the full weekday
     * name, HH the 24-hour hour and yyyy the year.
     */
    public static final String DATE_FILTER_FORMAT = "MM.dd EEEE";
    public static final String EVENT_DATE_FORMAT = "MM.dd HH:mm";
    public static final String RESULT_EVENT_DATE_FORMAT = "MM.dd HH:mm";
    public static final String COUPON_AVAILABILITY_DATE_FORMAT = "yyyy.MM.dd";
    public static final String COUPON_TIP_ITEM_DATE_FORMAT = "yyyy.MM.dd HH:mm";

    public static final String ACTIVE_BETS_ENDPOINT = SERVER_ADDRESS + "/tippmix/search";
    public static final String EVENT_ENDPOINT = SERVER_ADDRESS + "/tippmix/event";
    public static final String LIVE_EVENT_ENDPOINT = SERVER_ADDRESS + "/tippmix/live-event";
    public static final String LIVE_EVENTS_ENDPOINT = SERVER_ADDRESS + "/tippmix/live-bet-page";
    public static final String RESULT_ENDPOINT = SERVER_ADDRESS + "/tippmix/result";
    public static final String ODDS_UPDATE_ENDPOINT = SERVER_ADDRESS + "/tippmix/betslip-check";
    public static final String SEARCH_FILTERS_ENDPOINT = SERVER_ADDRESS + "/tippmix/search-filter";
    /**
     * Holds a %s placeholder, so the address is usable only after it is filled, for example with
     * String.format.
     */
    public static final String EVENT_STAT_ENDPOINT = STAT_SERVER_ADDRESS + "/api/stat/event/%s";
    public static final String ADD_COUPON_ENDPOINT = STAT_SERVER_ADDRESS + "/api/coupon";

    public static final String DELETED_EVENT_STRING = "DELETED";
    /**
     * ISO-8601 text for the first instant of year 1, in UTC.
     */
    public static final String EMPTY_DATE_STRING = "0001-01-01T00:00:00.000Z";

    public static final int[] RESULT_INTERVALS = new int[]{1, 3, 7};

    public static final int EVENT_PER_PAGE = 20;

    public static final int SPLASH_TIME = 1500; // milisec

    public static final int SERVER_TIMEOUT = 20000;

    public static final int COMBINATION_REAL_TIME_CALCULATION_LIMIT = 8;
    public static final int COUPN_POST_SIZE = 1200;

    /**
     * Fee bounds and payout cap are plain ints with no unit attached here; MAX_FEE is 500 times
     * MIN_FEE.
     */
    public static final int MIN_FEE = 200;
    public static final int MAX_FEE = 100000;
    public static final int MAX_WIN_PRICE = 1000000;

    public static final int LIVE_COUPON_UPDATE_TIME = 20000;
    public static final String CACHE_IMAGE_NAME = "tippmix.png";
    public static final String SHARED_PREF_WELCOME_DIALOG = "welcomeDialogV3";

    public static final int SEARCH_DAYS = 5;
}
