/*
 * Keeps every kind of cached data in one SQLite table, meta_data, where each row holds an integer
 * meta_type and a text value. The meta_type works as a table id, and the value is either a Gson
 * JSON string or plain text such as a timestamp. Reads select rows by meta_type, ordered by the
 * autoincrement _id so they come back in insertion order. Filters on fields inside the JSON can't
 * be done in SQL, so readers and deleteWhere parse every row of a type in Java. One shared
 * instance, built on the application context, serves the whole app.
 */
package com.jaltanex.celeb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.models.PollOption;
import com.jaltanex.celeb.models.sqlite.BucketContentsData;
import com.jaltanex.celeb.models.sqlite.CommentsListInfo;
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;
import com.jaltanex.celeb.models.sqlite.LedgerInnerObjectData;
import com.jaltanex.celeb.models.sqlite.Likes;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.models.sqlite.Stickers;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;
import com.jaltanex.celeb.models.sqlite.VideoBucketContentsData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;



/**
 * The app's local database. Per-user id lists from the server (table ids: 1 likes, 2 purchases,
 * 14 stickers) are kept as rows of meta_data keyed by their table id.
 */
public class SqliteDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "celeb.db";
    /**
     * Raising this makes onUpgrade run, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_META = "meta_data";
    private static SqliteDBHandler instance;

    private SqliteDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads can't each build a helper; the application context means no
     * screen is kept alive by the singleton.
     */
    public static synchronized SqliteDBHandler getInstance() {
        if (instance == null) {
            instance = new SqliteDBHandler(RazrApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_META + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, meta_type INTEGER NOT NULL, value TEXT)");
    }

    /**
     * No migration: all cached rows are lost and the schema is rebuilt empty, so every kind of
     * data has to be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
        onCreate(db);
    }

    /**
     * Removes only the rows of that one type; other types stay.
     */
    public void clearTable(int metaType) {
        getWritableDatabase().delete(TABLE_META, "meta_type = ?", new String[]{String.valueOf(metaType)});
    }

    /**
     * Each of these overloads stores the model's JSON id-list string as it is, one row per call.
     */
    public void insert(int metaType, Likes likes) {
        insertMeta(metaType, likes.like_content_ids);
    }

    public void insert(int metaType, Purchases purchases) {
        insertMeta(metaType, purchases.purchase_content_ids);
    }

    public void insert(int metaType, Stickers stickers) {
        insertMeta(metaType, stickers.purchase_stickers);
    }

    /**
     * Every call adds a new row with no check for an equal value, so the same value stored twice
     * is read back twice.
     */
    private void insertMeta(int metaType, String value) {
        ContentValues values = new ContentValues();
        values.put("meta_type", metaType);
        values.put("value", value);
        getWritableDatabase().insert(TABLE_META, null, values);
    }

    /**
     * getGifts, deleteGifts, getComments and deleteComments read only these ids, so gifts and
     * comments must be inserted under them to be found.
     */
    private static final int TABLE_GIFTS = 4;
    private static final int TABLE_COMMENTS = 8;

    public void insert(int metaType, CommentsListInfo comment) {
        insertMeta(metaType, MiscUtils.getGson().toJson(comment));
    }

    public void insertGift(int metaType, GoLiveGiftsItem gift) {
        insertMeta(metaType, MiscUtils.getGson().toJson(gift));
    }

    /**
     * The stored values of one table, oldest first.
     */
    public List<String> getAll(int metaType) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_META, new String[]{"value"}, "meta_type = ?",
                new String[]{String.valueOf(metaType)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    public int getCount(int metaType) {
        // Counts rows, not the ids inside a row's JSON list.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_META, "meta_type = ?", new String[]{String.valueOf(metaType)});
    }

    /**
     * Every comment row is parsed and matched in Java; Objects.equals lets a null bucket or
     * content id match a stored null.
     */
    public List<CommentsListInfo> getComments(String bucketId, String contentId) {
        List<CommentsListInfo> comments = new ArrayList<>();
        for (String value : getAll(TABLE_COMMENTS)) {
            CommentsListInfo comment = MiscUtils.getGson().fromJson(value, CommentsListInfo.class);
            if (Objects.equals(comment.bucketId, bucketId) && Objects.equals(comment.contentId, contentId)) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Uses the same match as getComments, so exactly the comments that method returns are removed.
     */
    public void deleteComments(String bucketId, String contentId) {
        deleteWhere(TABLE_COMMENTS, value -> {
            CommentsListInfo comment = MiscUtils.getGson().fromJson(value, CommentsListInfo.class);
            return Objects.equals(comment.bucketId, bucketId) && Objects.equals(comment.contentId, contentId);
        });
    }

    /**
     * The stored gifts of one type, e.g. "stickers".
     */
    public List<GoLiveGiftsItem> getGifts(String type) {
        // type.equals means the type argument must not be null, and a stored gift with a null type
        // never matches.
        List<GoLiveGiftsItem> gifts = new ArrayList<>();
        for (String value : getAll(TABLE_GIFTS)) {
            GoLiveGiftsItem gift = MiscUtils.getGson().fromJson(value, GoLiveGiftsItem.class);
            if (type.equals(gift.type)) {
                gifts.add(gift);
            }
        }
        return gifts;
    }

    public void deleteGifts(String type) {
        deleteWhere(TABLE_GIFTS, value -> type.equals(MiscUtils.getGson().fromJson(value, GoLiveGiftsItem.class).type));
    }

    /**
     * Scans the rows of one type and deletes each match by its own _id, one statement per row; the
     * predicate sees only the raw stored value.
     */
    private void deleteWhere(int metaType, Predicate<String> matches) {
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor cursor = db.query(TABLE_META, new String[]{"_id", "value"}, "meta_type = ?",
                new String[]{String.valueOf(metaType)}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (matches.test(cursor.getString(1))) {
                    db.delete(TABLE_META, "_id = ?", new String[]{cursor.getString(0)});
                }
            }
        }
    }

    /**
     * Keeps one wallet ledger row, as JSON, under its table id.
     */
    public void insertRow(int metaType, LedgerInnerObjectData row) {
        insertMeta(metaType, MiscUtils.getGson().toJson(row));
    }

    /**
     * Same ordering and empty-result rule as getAll, with each row parsed as a ledger entry.
     */
    public List<LedgerInnerObjectData> getRows(int metaType) {
        List<LedgerInnerObjectData> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_META, new String[]{"value"}, "meta_type = ?",
                new String[]{String.valueOf(metaType)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(MiscUtils.getGson().fromJson(cursor.getString(0), LedgerInnerObjectData.class));
            }
        }
        return rows;
    }

    /**
     * Leaderboard rows (meta type 12) hold each fan as JSON, in server order.
     */
    private static final int LEADERBOARD = 12;

    public void insertLeaderboard(int metaType, TopFansLeaderboard fan) {
        insertMeta(metaType, MiscUtils.getGson().toJson(fan));
    }

    /**
     * The ranked fans, without the fan of the month.
     */
    public List<TopFansLeaderboard> getLeaderboardList() {
        // Keeps storage order, so the rows come back in the order they were inserted.
        ArrayList<TopFansLeaderboard> fans = new ArrayList<>();
        for (TopFansLeaderboard fan : readLeaderboard()) {
            if (!fan.fan_of_the_month) {
                fans.add(fan);
            }
        }
        return fans;
    }

    /**
     * The fan of the month, or null when none is stored.
     */
    public TopFansLeaderboard getTopFan() {
        // When more than one row is marked, the earliest inserted wins.
        for (TopFansLeaderboard fan : readLeaderboard()) {
            if (fan.fan_of_the_month) {
                return fan;
            }
        }
        return null;
    }

    private List<TopFansLeaderboard> readLeaderboard() {
        List<TopFansLeaderboard> fans = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_META, new String[]{"value"}, "meta_type = ?",
                new String[]{String.valueOf(LEADERBOARD)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                fans.add(MiscUtils.getGson().fromJson(cursor.getString(0), TopFansLeaderboard.class));
            }
        }
        return fans;
    }

    private static final int TABLE_BUCKET_CONTENTS = 5;
    private static final int TABLE_POLL_OPTIONS = 17;

    /**
     * True when one of the stored id lists of this type (JSON arrays, as sign-in keeps them) holds the id.
     */
    public boolean hasMetaId(int metaType, String id) {
        for (String value : getAll(metaType)) {
            String[] ids = MiscUtils.getGson().fromJson(value, String[].class);
            if (ids != null && Arrays.asList(ids).contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bucket contents kept for offline reading, one content a row.
     */
    public void saveBucketContent(BucketContentsData content) {
        insertMeta(TABLE_BUCKET_CONTENTS, MiscUtils.getGson().toJson(content));
    }

    /**
     * Parses every row of the given type with no filtering.
     */
    public List<BucketContentsData> getRecentContents(int metaType) {
        List<BucketContentsData> contents = new ArrayList<>();
        for (String value : getAll(metaType)) {
            contents.add(MiscUtils.getGson().fromJson(value, BucketContentsData.class));
        }
        return contents;
    }

    /**
     * Objects.equals lets a null bucket code match contents stored with a null code.
     */
    public List<BucketContentsData> getBucketContents(String bucketCode) {
        List<BucketContentsData> contents = new ArrayList<>();
        for (BucketContentsData content : getRecentContents(TABLE_BUCKET_CONTENTS)) {
            if (Objects.equals(bucketCode, content.code)) {
                contents.add(content);
            }
        }
        return contents;
    }

    public void deleteBucketContents(String bucketCode) {
        deleteWhere(TABLE_BUCKET_CONTENTS, value -> Objects.equals(bucketCode, MiscUtils.getGson().fromJson(value, BucketContentsData.class).code));
    }

    public void saveContent(int metaType, VideoBucketContentsData content) {
        insertMeta(metaType, MiscUtils.getGson().toJson(content));
    }

    public List<VideoBucketContentsData> getContents(int metaType) {
        List<VideoBucketContentsData> contents = new ArrayList<>();
        for (String value : getAll(metaType)) {
            contents.add(MiscUtils.getGson().fromJson(value, VideoBucketContentsData.class));
        }
        return contents;
    }

    /**
     * Replaces a poll's options, one option a row; a vote given on this device stays marked.
     */
    public void savePollOptions(String contentId, List<PollOption> options) {
        List<String> voted = new ArrayList<>();
        for (PollOption option : getPollOptions(contentId)) {
            if (option.voted) {
                voted.add(option._id);
            }
        }
        deleteWhere(TABLE_POLL_OPTIONS, value -> contentId.equals(MiscUtils.getGson().fromJson(value, PollOption.class).content_id));
        for (PollOption option : options) {
            option.content_id = contentId;
            option.voted |= voted.contains(option._id);
            insertMeta(TABLE_POLL_OPTIONS, MiscUtils.getGson().toJson(option));
        }
    }

    public List<PollOption> getPollOptions(String contentId) {
        List<PollOption> options = new ArrayList<>();
        for (String value : getAll(TABLE_POLL_OPTIONS)) {
            PollOption option = MiscUtils.getGson().fromJson(value, PollOption.class);
            // An option whose stored content_id is null never matches, since equals is called on
            // contentId.
            if (contentId.equals(option.content_id)) {
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Stamps the status row of the given type with the current time (16: the no-broadcast screen
     * was seen).
     */
    public void updateStatus(int metaType) {
        // Clearing first leaves exactly one row of that type, so getAll returns a single
        // millisecond timestamp string.
        clearTable(metaType);
        insertMeta(metaType, String.valueOf(System.currentTimeMillis()));
    }

    private static final int TABLE_RECENT_GIFTS = 18;
    private static final int RECENT_GIFTS_MAX = 12;

    /**
     * The gift moves to the front of the recent gifts, which keep the last twelve sent.
     */
    public void addRecentGift(GoLiveGiftsItem gift) {
        List<GoLiveGiftsItem> recent = getRecentGifts();
        recent.removeIf(item -> item._id.equals(gift._id));
        recent.add(0, gift);
        clearTable(TABLE_RECENT_GIFTS);
        // min keeps subList in range when fewer than twelve gifts exist.
        for (GoLiveGiftsItem item : recent.subList(0, Math.min(RECENT_GIFTS_MAX, recent.size()))) {
            insertGift(TABLE_RECENT_GIFTS, item);
        }
    }

    /**
     * The most recently sent gift first.
     */
    public List<GoLiveGiftsItem> getRecentGifts() {
        List<GoLiveGiftsItem> gifts = new ArrayList<>();
        for (String value : getAll(TABLE_RECENT_GIFTS)) {
            gifts.add(MiscUtils.getGson().fromJson(value, GoLiveGiftsItem.class));
        }
        return gifts;
    }
}
