/*
 * Keeps betting coupons, their tips and their selected combinations in a local SQLite database of
 * three tables, where tip and combination rows point to their coupon through couponID. Writes go
 * through addCoupon. A database id of -1 marks a coupon that was never stored, so it is inserted;
 * any other id makes addCoupon rewrite the coupon row and rebuild its child rows. Results and odds
 * that arrive from the network change tip rows in place, matched by event, market and outcome ids.
 * Reads select coupons by their posted and viewed flags, or by whether any tip still has a null
 * market result, and parseCoupon rebuilds each coupon with two further queries. All methods share
 * one writable handle that the constructor opens.
 */
package hu.dravalor.tippmix.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.manager.model.coupon.PreMatchCoupon;
import hu.dravalor.tippmix.network.DTO.DTOEvent;
import hu.dravalor.tippmix.network.DTO.DTOMarket;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdate;
import hu.dravalor.tippmix.network.DTO.DTOOddsUpdateEvent;
import hu.dravalor.tippmix.network.DTO.DTOOutcome;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds one writable handle for its whole life; close releases it, and no method reopens it.
 */
public class CouponDatabase {

    private static String DATABASE_NAME = "tips";
    private static String TABLE_NAME_TIP = "tip";
    private static String TABLE_NAME_COUPON = "coupon";
    private static String TABLE_NAME_COMBINATION = "combination";

    /**
     * Set once in the constructor; it is null when getWritableDatabase threw, and close checks for
     * that.
     */
    private SQLiteDatabase db;

    private static String COLUMN_ID = "id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DATE = "date";
    private static String COLUMN_FEE = "fee";
    private static String COLUMN_IS_COUPON_POSTED = "couponPosted";
    private static String COLUMN_COUPON_TYPE = "couponType";
    private static String COLUMN_POST_CODE = "postCode";
    private static String COLUMN_POST_CODE_REQUEST_DATE = "postCodeRequestDate";
    private static String COLUMN_IS_COUPON_VIEWED = "couponViewed";
    /**
     * Shared by the tip and combination tables to hold the coupon's id, which is what links child
     * rows to their coupon.
     */
    private static String COLUMN_COUPON_ID = "couponID";
    /**
     * Stored as 0 or 1; parseTip treats only 1 as pinned.
     */
    private static String COLUMN_PINNED = "tipPinned";
    /**
     * Holds the text from Combination.getUniqueIdentifier; parseCoupon hands these strings back
     * through fillSelectedCombinations.
     */
    private static String COLUMN_COMBINATION_IDENTIFIER = "combinationIdentifier";

    private static String COLUMN_EVENT_ID = "eventId";
    private static String COLUMN_EVENT_DATE = "eventDate";
    private static String COLUMN_EVENT_VERSION = "eventVersion";
    private static String COLUMN_MARKET_ID = "marketId";
    private static String COLUMN_MARKET_NUMBER = "marketNumber";
    private static String COLUMN_MARKET_NAME = "marketName";
    private static String COLUMN_MARKET_VERSION = "marketVersion";
    private static String COLUMN_MARKET_MIN_GROUP = "minGroup";
    private static String COLUMN_MARKET_OUTCOME_NUM = "outcomeSize";
    /**
     * Null means the market is not settled yet; getActiveCoupons, getFinishedCoupons and
     * getActiveEvents all split on this null check.
     */
    private static String COLUMN_MARKET_RESULT = "marketResult";
    private static String COLUMN_MARKET_RESULT_NAME = "marketResultName";
    private static String COLUMN_OUTCOME_NUM = "outcomeNum";
    private static String COLUMN_OUTCOME_REAL_NUM = "outcomeRealNum";
    private static String COLUMN_OUTCOME_NAME = "outcomeName";
    private static String COLUMN_OUTCOME_ODDS = "outcomeOdds";

    /**
     * Opening the database runs onCreate for a new file or onUpgrade for an older schema version;
     * on any exception the trace is printed and the handle stays null.
     */
    public CouponDatabase(Context context) {
        MyOpenHelper helper = new MyOpenHelper(context);
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
        }
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public class MyOpenHelper extends SQLiteOpenHelper {

        MyOpenHelper(Context context) {
            // Schema version 3, with the default cursor factory; an existing file with a lower
            // version is passed to onUpgrade with that version as oldVersion.
            super(context, DATABASE_NAME, null, 3);
        }

        /**
         * Creates the version 3 schema in one go, so it already has the eventVersion,
         * marketVersion, postCode and postCodeRequestDate columns that onUpgrade adds to older
         * files.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // create table TIP
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME_TIP + " (" + COLUMN_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " TEXT, "
                    + COLUMN_EVENT_ID + " INTEGER, " + COLUMN_EVENT_DATE + " INTEGER, "
                    + COLUMN_EVENT_VERSION + " INTEGER, "
                    + COLUMN_MARKET_ID + " INTEGER, " + COLUMN_MARKET_NUMBER + " TEXT, "
                    + COLUMN_MARKET_NAME + " TEXT, "
                    + COLUMN_MARKET_MIN_GROUP + " INTEGER, " + COLUMN_MARKET_OUTCOME_NUM
                    + " INTEGER, " + COLUMN_MARKET_VERSION + " INTEGER, "
                    + COLUMN_OUTCOME_NUM + " INTEGER, " + COLUMN_OUTCOME_REAL_NUM + " TEXT, "
                    + COLUMN_OUTCOME_NAME + " TEXT, " + COLUMN_OUTCOME_ODDS + " REAL, "
                    + COLUMN_MARKET_RESULT + " TEXT, " + COLUMN_MARKET_RESULT_NAME + " TEXT, "
                    + COLUMN_PINNED + " INTEGER, " + COLUMN_COUPON_ID + " INTEGER);");

            // create table COUPON
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME_COUPON + " (" + COLUMN_ID +" " +
                    "INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " TEXT, "
                    + COLUMN_DATE + " TEXT, " + COLUMN_FEE + " INTEGER, "
                    + COLUMN_IS_COUPON_POSTED + " INTEGER, " + COLUMN_IS_COUPON_VIEWED
                    + " INTEGER, " + COLUMN_POST_CODE + " TEXT, "
                    + COLUMN_POST_CODE_REQUEST_DATE + " INTEGER, "
                    + COLUMN_COUPON_TYPE + " INTEGER);");

            // create table COMBINATIONS
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME_COMBINATION + " (" + COLUMN_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_COMBINATION_IDENTIFIER
                    + " TEXT, " + COLUMN_COUPON_ID + " INTEGER);");
        }

        /**
         * The two steps are independent and run in order. Going from 1 to 3 runs both: couponType
         * is added if missing, then the version and post code columns are added. Going from 2 to 3
         * runs only the second step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Log.d("Tippmix", String.format("Database upgrade from: %d to: %d", oldVersion, newVersion));
            // if the database version is bumped from 1 to 2 or later
            if (oldVersion == 1 && newVersion >= 2) {
                // add the table column coupon type
                // check it exists before trying to add
                Cursor cursor = sqLiteDatabase.query(TABLE_NAME_COUPON,
                        null, null,
                        null, null, null, null);
                // A query with a null column list returns every column, and getColumnIndex gives
                // -1 for a name that is absent; the cursor is closed before the table is altered.
                int columnIndex = cursor.getColumnIndex(COLUMN_COUPON_TYPE);
                cursor.close();
                if (columnIndex == -1) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_COUPON + " ADD "
                            + COLUMN_COUPON_TYPE + " INTEGER ");

                    //update all the old coupons that it is a pre match coupon
                    ContentValues cv = new ContentValues();
                    // Every row that already exists is tagged with the pre-match coupon type id;
                    // passing a null where clause makes the update touch all rows.
                    cv.put(COLUMN_COUPON_TYPE, new PreMatchCoupon().getCouponTypeUniqueId());
                    sqLiteDatabase.update(TABLE_NAME_COUPON, cv, null, null);
                }
            }
            // if the database is upgraded to version 3
            if (newVersion == 3) {
                // add the new version of events and markets
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_TIP + " ADD "
                        + COLUMN_EVENT_VERSION + " INTEGER ");
                // Adds the event and market version columns to the tip table, and after that the
                // post code columns to the coupon table.
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_TIP + " ADD "
                        + COLUMN_MARKET_VERSION + " INTEGER ");

                // add the post code and post code request date
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_COUPON + " ADD "
                        + COLUMN_POST_CODE + " TEXT ");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME_COUPON + " ADD "
                        + COLUMN_POST_CODE_REQUEST_DATE + " INTEGER ");

                // set the event and market version of all the old tips to 0
                ContentValues cv = new ContentValues();
                // Gives the tips that already exist a version of 0 in the new columns instead of
                // leaving them NULL.
                cv.put(COLUMN_EVENT_VERSION, 0);
                cv.put(COLUMN_MARKET_VERSION, 0);
                sqLiteDatabase.update(TABLE_NAME_TIP, cv, null, null);
            }
        }
    }

    /**
     * Works as an upsert keyed on eventId, marketId, outcomeNum and couponID. If a row matches, it
     * gets the new values; if none matches, a row is inserted. Adding the same selection twice to
     * one coupon therefore keeps a single row that holds the later values.
     */
    public void addTip(Tip tip, String couponId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, tip.getEvent().getEventName());
        cv.put(COLUMN_EVENT_ID, tip.getEvent().getEventId());
        // The event date is stored as epoch milliseconds; parseTip builds the Date back from it
        // with getLong.
        cv.put(COLUMN_EVENT_DATE, tip.getEvent().getEventDate().getTime());
        cv.put(COLUMN_EVENT_VERSION, tip.getEvent().getEventVersion());
        cv.put(COLUMN_MARKET_ID, tip.getMarket().getMarketId());
        cv.put(COLUMN_MARKET_NUMBER, tip.getMarket().getMarketRealNo());
        cv.put(COLUMN_MARKET_NAME, tip.getMarket().getMarketName());
        cv.put(COLUMN_MARKET_MIN_GROUP, tip.getMarket().getMinCombiCount());
        cv.put(COLUMN_MARKET_OUTCOME_NUM, tip.getMarket().getOutcomeCount());
        cv.put(COLUMN_MARKET_VERSION, tip.getMarket().getMarketVersion());
        cv.put(COLUMN_OUTCOME_NUM, tip.getOutcome().getOutcomeNo());
        cv.put(COLUMN_OUTCOME_REAL_NUM, tip.getOutcome().getOutcomeRealNo());
        cv.put(COLUMN_OUTCOME_NAME, tip.getOutcome().getOutcomeName());
        cv.put(COLUMN_OUTCOME_ODDS, tip.getOutcome().getFixedOdds());
        cv.put(COLUMN_PINNED, tip.isPined() ? 1 : 0);
        cv.put(COLUMN_COUPON_ID, couponId);

        // The result columns are written only when the winner name is non-blank. Otherwise they
        // are left out, so an update keeps whatever result the row already had, and a new insert
        // leaves them null, which counts as unsettled.
        if (tip.getMarket().getWinnerOutcomeName() != null
                && tip.getMarket().getWinnerOutcomeName().trim().length() > 0) {
            if (tip.getMarket().getWinnerOutcomeRealNo() != null) {
                cv.put(COLUMN_MARKET_RESULT, tip.getMarket().getWinnerOutcomeRealNo());
            } else {
                // A named winner with no real number is stored as the deleted-event marker. The
                // odds are forced to 1.0, and this put replaces the outcome odds put earlier under
                // the same key.
                cv.put(COLUMN_MARKET_RESULT, Constants.DELETED_EVENT_STRING);
                cv.put(COLUMN_OUTCOME_ODDS, 1.0);
            }
            cv.put(COLUMN_MARKET_RESULT_NAME, tip.getMarket().getWinnerOutcomeName());
        }

        // Builds a where clause of placeholders; whereArgs must follow the same order: event,
        // market, outcome number, coupon.
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_EVENT_ID);
        sb.append("=? AND ");
        sb.append(COLUMN_MARKET_ID);
        sb.append("=? AND ");
        sb.append(COLUMN_OUTCOME_NUM);
        sb.append("=? AND ");
        sb.append(COLUMN_COUPON_ID);
        sb.append("=?");

        String[] whereArgs = {String.valueOf(tip.getEvent().getEventId()),
                                      String.valueOf(tip.getMarket().getMarketId()),
                                      String.valueOf(tip.getOutcome().getOutcomeNo()),
                                      couponId};

        // update returns the number of rows it changed, so 0 means this selection is not yet
        // stored for the coupon.
        int updatedRows = db.update(TABLE_NAME_TIP, cv, sb.toString(), whereArgs);

        if (updatedRows == 0) {
            //insert new tip into the database
            db.insert(TABLE_NAME_TIP, null, cv);
        }
    }

    /**
     * Always inserts. Combination rows are written from insertCoupon and rewritten by
     * updateCoupon; deleteCoupon leaves them as they are.
     */
    public void addCombination(Combination combination, String couponId){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COMBINATION_IDENTIFIER, combination.getUniqueIdentifier());
        cv.put(COLUMN_COUPON_ID, couponId);

        // Nothing checks for duplicates, so calling this twice with the same combination stores
        // two rows, and parseCoupon reads both back.
        db.insert(TABLE_NAME_COMBINATION, null, cv);
    }

    /**
     * A coupon whose id is -1 was never stored, so nothing happens. Otherwise the coupon row and
     * its tip rows are deleted, but the coupon object keeps its old database id.
     */
    public void deleteCoupon(Coupon coupon){
        if(coupon.getDatabaseId() != -1){
            db.delete(TABLE_NAME_COUPON, COLUMN_ID + "=?", new
                    String[]{String.valueOf(coupon.getDatabaseId())});
            db.delete(TABLE_NAME_TIP, COLUMN_COUPON_ID + "=?", new
                    String[]{String.valueOf(coupon.getDatabaseId())});
        }
    }

    /**
     * Writes the settlement into every tip row with this market and event, whatever coupon the row
     * belongs to. A blank or null winner name makes the call do nothing, so markets that are still
     * open keep their rows untouched.
     */
    public synchronized void updateMarket(DTOMarket market, DTOEvent event) {
        if (market.getWinnerOutcomeName() != null && market.getWinnerOutcomeName().trim().length() > 0) {
            ContentValues cv = new ContentValues();
            if (market.getWinnerOutcomeRealNo() != null) {
                cv.put(COLUMN_MARKET_RESULT, market.getWinnerOutcomeRealNo());
            } else {
                cv.put(COLUMN_MARKET_RESULT, Constants.DELETED_EVENT_STRING);
                cv.put(COLUMN_OUTCOME_ODDS, 1.0);
            }
            cv.put(COLUMN_MARKET_RESULT_NAME, market.getWinnerOutcomeName());

            StringBuffer sb = new StringBuffer();
            sb.append(COLUMN_MARKET_ID);
            sb.append("=? AND ");
            sb.append(COLUMN_EVENT_ID);
            sb.append("=?");
            String where = sb.toString();
            String[] args = {String.valueOf(market.getMarketId()), String.valueOf(event.getEventId())};
            // If no tip holds this market, zero rows are updated and nothing else happens.
            db.update(TABLE_NAME_TIP, cv, where, args);
        }
    }

    /**
     * Applies the markets one after another while holding this object's lock; the call to the
     * synchronized updateMarket re-enters the same lock.
     */
    public synchronized void updateEvent(DTOEvent event) {
        for (DTOMarket market : event.getMarkets()) {
            updateMarket(market, event);
        }
    }

    /**
     * Changes only the fixed odds of one outcome row in one coupon. The args array follows the
     * where order: market, event, outcome, coupon. This method does not check for the -1 id;
     * updateActiveTips does.
     */
    public synchronized void updateActiveMarket(DTOOddsUpdateEvent activeEvent, Coupon coupon) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_MARKET_ID);
        sb.append("=? AND ");
        sb.append(COLUMN_EVENT_ID);
        sb.append("=? AND ");
        sb.append(COLUMN_OUTCOME_NUM);
        sb.append("=? AND ");
        sb.append(COLUMN_COUPON_ID);
        sb.append("=?");
        String where = sb.toString();
        String[] args = {String.valueOf(activeEvent.getMarketId()),
                            String.valueOf(activeEvent.getEventId()),
                            String.valueOf(activeEvent.getOutcomeNo()),
                            String.valueOf(coupon.getDatabaseId())};
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_OUTCOME_ODDS, activeEvent.getFixedOdds());

        db.update(TABLE_NAME_TIP, cv, where, args);
    }

    /**
     * Skips coupons that were never stored. Each entry of the update runs one synchronized
     * updateActiveMarket, so the loop as a whole is not atomic.
     */
    public void updateActiveTips(DTOOddsUpdate oddsUpdate, Coupon coupon) {
        if (coupon.getDatabaseId() != -1) {
            for (DTOOddsUpdateEvent activeEvent : oddsUpdate.getData()) {
                updateActiveMarket(activeEvent, coupon);
            }
        }
    }

    /**
     * Sends the coupon down the insert or rewrite path according to the -1 marker for an unsaved
     * coupon.
     */
    public void addCoupon(Coupon coupon) {
        if (coupon.getDatabaseId() == -1) {
            insertCoupon(coupon);
        } else {
            updateCoupon(coupon);
        }
    }

    /**
     * The coupon row must be inserted first, because the row id it returns becomes the couponID of
     * every tip and combination row written next. getDate and getPostCodeRequestDate must be
     * non-null, since getTime is called on both.
     */
    private void insertCoupon(Coupon coupon) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COUPON_TYPE, coupon.getCouponTypeUniqueId());
        cv.put(COLUMN_NAME, coupon.getName());
        // Stored as epoch milliseconds in a column declared TEXT; parseCoupon reads it back with
        // getLong.
        cv.put(COLUMN_DATE, coupon.getDate().getTime());
        cv.put(COLUMN_FEE, coupon.getFee());
        cv.put(COLUMN_IS_COUPON_POSTED, coupon.isPosted() ? 1 : 0);
        cv.put(COLUMN_IS_COUPON_VIEWED, coupon.isViewed() ? 1 : 0);
        cv.put(COLUMN_POST_CODE, coupon.getPostCode());
        cv.put(COLUMN_POST_CODE_REQUEST_DATE, coupon.getPostCodeRequestDate().getTime());

        // insert returns the new row id, or -1 on error, and the coupon then keeps -1 as its
        // unsaved marker.
        long returnValue = db.insert(TABLE_NAME_COUPON, null, cv);
        //set the coupon reference to the database
        coupon.setDatabaseId(returnValue);

        // insert all tips
        for (Tip t : coupon.getTips()) {
            // Each tip goes through the addTip upsert, so two tips with the same event, market and
            // outcome end up as one row.
            addTip(t, String.valueOf(returnValue));
        }

        for (Combination combination : coupon.getSelectedCombinations()){
            addCombination(combination, String.valueOf(returnValue));
        }
    }

    /**
     * Rewrites the coupon row and then rebuilds its tip and combination rows from coupon.getTips()
     * and coupon.getSelectedCombinations(). Any result or odds stored only in the database is lost
     * unless the in-memory tips carry it.
     */
    private void updateCoupon(Coupon coupon) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COUPON_TYPE, coupon.getCouponTypeUniqueId());
        cv.put(COLUMN_NAME, coupon.getName());
        cv.put(COLUMN_DATE, coupon.getDate().getTime());
        cv.put(COLUMN_FEE, coupon.getFee());
        cv.put(COLUMN_IS_COUPON_POSTED, coupon.isPosted() ? 1 : 0);
        cv.put(COLUMN_IS_COUPON_VIEWED, coupon.isViewed() ? 1 : 0);
        cv.put(COLUMN_POST_CODE, coupon.getPostCode());
        cv.put(COLUMN_POST_CODE_REQUEST_DATE, coupon.getPostCodeRequestDate().getTime());

        // Rewrites only the coupon row whose id matches; the type, name, date, fee, flags and post
        // code all take the in-memory values.
        db.update(TABLE_NAME_COUPON, cv, COLUMN_ID + "=?", new
                String[]{String.valueOf(coupon.getDatabaseId())});

        // delete all existing tips and insert new ones
        db.delete(TABLE_NAME_TIP, COLUMN_COUPON_ID + "=?", new
                String[]{String.valueOf(coupon.getDatabaseId())});

        // The tip rows were just deleted, so addTip inserts here, except when two tips share the
        // same key and the second one updates the first.
        for (Tip t : coupon.getTips()) {
            addTip(t, String.valueOf(coupon.getDatabaseId()));
        }

        // The combination rows are rebuilt the same way: delete every row of this coupon, then
        // insert the current selection.
        db.delete(TABLE_NAME_COMBINATION, COLUMN_COUPON_ID + "=?", new
                String[]{String.valueOf(coupon.getDatabaseId())});
        for (Combination combination : coupon.getSelectedCombinations()) {
            addCombination(combination, String.valueOf(coupon.getDatabaseId()));
        }
    }

    /**
     * The cursor must sit on a tip row. Each row gets its own new event, market and outcome
     * objects, and the event's market list and the market's outcome list each hold exactly that
     * one element.
     */
    private Tip parseTip(Cursor cursor) {
        Date date = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_EVENT_DATE)));
        DTOEvent event = new DTOEvent();
        DTOMarket market = new DTOMarket();
        DTOOutcome outcome = new DTOOutcome();

        event.setEventName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        event.setEventId(cursor.getInt(cursor.getColumnIndex(COLUMN_EVENT_ID)));
        event.setEventDate(date);
        event.setEventVersion(cursor.getLong(cursor.getColumnIndex(COLUMN_EVENT_VERSION)));
        market.setMarketId(cursor.getInt(cursor.getColumnIndex(COLUMN_MARKET_ID)));
        market.setMarketRealNo(cursor.getString(cursor.getColumnIndex(COLUMN_MARKET_NUMBER)));
        market.setMarketName(cursor.getString(cursor.getColumnIndex(COLUMN_MARKET_NAME)));
        market.setMarketVersion(cursor.getLong(cursor.getColumnIndex(COLUMN_MARKET_VERSION)));
        market.setMinCombiCount(cursor.getInt(cursor.getColumnIndex(COLUMN_MARKET_MIN_GROUP)));
        market.setOutcomeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_MARKET_OUTCOME_NUM)));
        outcome.setOutcomeNo(cursor.getInt(cursor.getColumnIndex(COLUMN_OUTCOME_NUM)));
        outcome.setOutcomeRealNo(cursor.getString(cursor.getColumnIndex(COLUMN_OUTCOME_REAL_NUM)));
        outcome.setOutcomeName(cursor.getString(cursor.getColumnIndex(COLUMN_OUTCOME_NAME)));
        // The REAL odds column is read back as a float.
        outcome.setFixedOdds(cursor.getFloat(cursor.getColumnIndex(COLUMN_OUTCOME_ODDS)));

        List<DTOMarket> marketList = new LinkedList<>();
        marketList.add(market);
        event.setMarkets(marketList);

        List<DTOOutcome> outcomeList = new LinkedList<>();
        outcomeList.add(outcome);
        market.setOutcomes(outcomeList);

        Tip tip = new Tip(market, outcome, event);
        tip.setIsPined(cursor.getInt(cursor.getColumnIndex(COLUMN_PINNED)) == 1);

        String marketResult = cursor.getString(cursor.getColumnIndex(COLUMN_MARKET_RESULT));
        // A null result leaves the winner fields unset, which is how an open market is shown. A
        // deleted event comes back with the marker string as its winner real number.
        if (marketResult != null) {
            market.setWinnerOutcomeRealNo(marketResult);

            String name = cursor.getString(cursor.getColumnIndex(COLUMN_MARKET_RESULT_NAME));
            market.setWinnerOutcomeName(name);
        }

        return tip;
    }

    /**
     * Reads from the cursor's current position to its end; a new query cursor starts before the
     * first row, so every row is read. The caller closes the cursor.
     */
    private List<Tip> parseTips(Cursor cursor) {
        List<Tip> tipList = new LinkedList<>();
        while (cursor.moveToNext()) {
            tipList.add(parseTip(cursor));
        }
        return tipList;
    }

    /**
     * For each coupon row it runs two more queries, one for tips and one for combinations, so N
     * coupons cost 2N+1 queries. The caller owns the outer cursor and closes it.
     */
    private List<Coupon> parseCoupon(Context context, Cursor cursor){
        List<Coupon> couponList = new LinkedList<>();
        while (cursor.moveToNext()) {
            // The stored type id chooses which Coupon subclass the factory builds.
            Coupon coupon = Coupon.couponFactory(cursor.getInt
                    (cursor.getColumnIndex(COLUMN_COUPON_TYPE)));
            coupon.setDate(new Date(cursor.getLong
                    (cursor.getColumnIndex(COLUMN_DATE))));
            coupon.setFee(cursor.getInt(cursor.getColumnIndex(COLUMN_FEE)));
            coupon.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            coupon.setPosted(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COUPON_POSTED)) == 1);
            // The id has to be set before the nested queries, because both filter their child rows
            // on it.
            coupon.setDatabaseId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            coupon.setViewed(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COUPON_VIEWED)) == 1);
            coupon.setPostCode(cursor.getString(cursor.getColumnIndex(COLUMN_POST_CODE)));
            coupon.setPostCodeRequestDate(new Date(cursor.getLong
                    (cursor.getColumnIndex(COLUMN_POST_CODE_REQUEST_DATE))));

            Cursor tipCursor = db.query(
                    TABLE_NAME_TIP, null, COLUMN_COUPON_ID
                            + "=?", new String[]{String.valueOf(coupon.getDatabaseId())}, null,
                    null, null);
            coupon.setTips(context, parseTips(tipCursor));
            tipCursor.close();

            Cursor combinationCursor = db.query(
                    TABLE_NAME_COMBINATION, null, COLUMN_COUPON_ID
                            + "=?", new String[]{String.valueOf(coupon.getDatabaseId())}, null,
                    null, null);
            List<String> combinations = new LinkedList<>();
            while (combinationCursor.moveToNext()){
                combinations.add(combinationCursor.getString(
                        combinationCursor.getColumnIndex(COLUMN_COMBINATION_IDENTIFIER)));
            }
            combinationCursor.close();
            // The combination identifiers are passed in the order the query returned them.
            coupon.fillSelectedCombinations(combinations);

            couponList.add(coupon);
        }

        return couponList;
    }

    /**
     * Returns coupons that are posted but not yet viewed, ordered by the date column, highest
     * value first.
     */
    public List<Coupon> getNotViewedCoupons(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_IS_COUPON_VIEWED);
        sb.append("=0 AND ");
        sb.append(COLUMN_IS_COUPON_POSTED);
        sb.append("=1");
        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, sb.toString(), null, null,
                null, COLUMN_DATE + " DESC");
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    public List<Coupon> getViewedCoupons(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_IS_COUPON_VIEWED);
        sb.append("=1 AND ");
        sb.append(COLUMN_IS_COUPON_POSTED);
        sb.append("=1");
        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, sb.toString(), null, null,
                null, COLUMN_DATE + " DESC");
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    /**
     * Returns posted coupons that have at least one tip with a null result. A coupon with results
     * null and "2" is active; once both are set, it is not. A posted coupon with no tips does not
     * appear in the subquery, so it is not active.
     */
    public List<Coupon> getActiveCoupons(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_IS_COUPON_POSTED);
        sb.append("=1 AND ");
        sb.append(COLUMN_ID);
        sb.append(" IN (SELECT ");
        sb.append(COLUMN_COUPON_ID);
        sb.append(" FROM ");
        sb.append(TABLE_NAME_TIP);
        sb.append(" WHERE ");
        sb.append(COLUMN_MARKET_RESULT);
        sb.append(" is null GROUP BY ");
        sb.append(COLUMN_COUPON_ID);
        sb.append(")");

        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, sb.toString(), null, null,
                null, null);
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    /**
     * Returns the posted coupons that getActiveCoupons leaves out: each tip has a result, or the
     * coupon has no tips at all.
     */
    public List<Coupon> getFinishedCoupons(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_IS_COUPON_POSTED);
        sb.append("=1 AND ");
        sb.append(COLUMN_ID);
        sb.append(" NOT IN (SELECT ");
        sb.append(COLUMN_COUPON_ID);
        sb.append(" FROM ");
        sb.append(TABLE_NAME_TIP);
        sb.append(" WHERE ");
        sb.append(COLUMN_MARKET_RESULT);
        sb.append(" is null GROUP BY ");
        sb.append(COLUMN_COUPON_ID);
        sb.append(")");

        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, sb.toString(), null, null,
                null, null);
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    /**
     * Returns every posted coupon in the order the query gives, with no sorting.
     */
    public List<Coupon> getPostedCoupons(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(COLUMN_IS_COUPON_POSTED);
        sb.append("=1");
        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, sb.toString(), null, null,
                null, null);
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    /**
     * Matches only rows where the flag is 0, so a row with a NULL flag is returned by neither this
     * method nor getPostedCoupons.
     */
    public List<Coupon> getNotPostedCoupons(Context context) {
        Cursor cursor = db.query(
                TABLE_NAME_COUPON, null, COLUMN_IS_COUPON_POSTED
                        + "=0", null, null, null, null);
        List<Coupon> couponList = parseCoupon(context, cursor);
        cursor.close();

        return couponList;
    }

    /**
     * The id is the primary key, so at most one coupon comes back; null means no row has that id.
     */
    public Coupon getCoupon(long id, Context context) {
        Cursor couponCursor = db.query(
                TABLE_NAME_COUPON, null, COLUMN_ID
                        + "=?", new String[]{String.valueOf(id)}, null, null, null);
        List<Coupon> couponList = parseCoupon(context, couponCursor);
        couponCursor.close();

        if(couponList.size() > 0){
            return couponList.get(0);
        }

        return null;
    }

    /**
     * Returns the events of unsettled tips on posted coupons. parseTip makes a new DTOEvent for
     * each row, so tips of the same event collapse into one entry only if DTOEvent defines equals
     * and hashCode that way.
     */
    public Set<DTOEvent> getActiveEvents(){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SELECT ");
        stringBuffer.append(TABLE_NAME_TIP);
        // Selecting only tip.* keeps the coupon table's own id and name out of the result, so the
        // name and id lookups in parseTip read the tip's values.
        stringBuffer.append(".* FROM ");
        stringBuffer.append(TABLE_NAME_TIP);
        stringBuffer.append(" INNER JOIN ");
        stringBuffer.append(TABLE_NAME_COUPON);
        stringBuffer.append(" ON ");
        stringBuffer.append(TABLE_NAME_TIP);
        stringBuffer.append(".");
        stringBuffer.append(COLUMN_COUPON_ID);
        stringBuffer.append("=");
        stringBuffer.append(TABLE_NAME_COUPON);
        stringBuffer.append(".");
        stringBuffer.append(COLUMN_ID);
        stringBuffer.append(" WHERE ");
        stringBuffer.append(TABLE_NAME_COUPON);
        stringBuffer.append(".");
        stringBuffer.append(COLUMN_IS_COUPON_POSTED);
        stringBuffer.append(" =1");
        stringBuffer.append(" AND ");
        // Only the tip table has this column, so it needs no table prefix.
        stringBuffer.append(COLUMN_MARKET_RESULT);
        stringBuffer.append(" is null ");

        Cursor cursor = db.rawQuery(stringBuffer.toString(), null);
        List<Tip> tipList = parseTips(cursor);
        cursor.close();
        Set<DTOEvent> eventSet = new HashSet<>();
        for(Tip tip : tipList){
            if(!eventSet.contains(tip.getEvent())){
                eventSet.add(tip.getEvent());
            }
        }

        return eventSet;
    }
}
