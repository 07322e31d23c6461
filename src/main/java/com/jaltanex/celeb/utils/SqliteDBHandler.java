package com.jaltanex.celeb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;
import com.jaltanex.celeb.models.sqlite.Likes;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.models.sqlite.Stickers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's local database. Per-user id lists from the server (table ids: 1 likes, 2 purchases,
 * 14 stickers) are kept as rows of meta_data keyed by their table id.
 */
public class SqliteDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "celeb.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_META = "meta_data";
    private static SqliteDBHandler instance;

    private SqliteDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
        onCreate(db);
    }

    public void clearTable(int metaType) {
        getWritableDatabase().delete(TABLE_META, "meta_type = ?", new String[]{String.valueOf(metaType)});
    }

    public void insert(int metaType, Likes likes) {
        insertMeta(metaType, likes.like_content_ids);
    }

    public void insert(int metaType, Purchases purchases) {
        insertMeta(metaType, purchases.purchase_content_ids);
    }

    public void insert(int metaType, Stickers stickers) {
        insertMeta(metaType, stickers.purchase_stickers);
    }

    private void insertMeta(int metaType, String value) {
        ContentValues values = new ContentValues();
        values.put("meta_type", metaType);
        values.put("value", value);
        getWritableDatabase().insert(TABLE_META, null, values);
    }

    /**
     * Stamps the status row of the given type with the current time (16: the no-broadcast screen
     * was seen).
     */
    public void updateStatus(int metaType) {
        clearTable(metaType);
        insertMeta(metaType, String.valueOf(System.currentTimeMillis()));
    }

    private static final int TABLE_RECENT_GIFTS = 17;
    private static final int RECENT_GIFTS_MAX = 12;

    /**
     * The gift moves to the front of the recent gifts, which keep the last twelve sent.
     */
    public void addRecentGift(GoLiveGiftsItem gift) {
        List<GoLiveGiftsItem> recent = getRecentGifts();
        Iterator<GoLiveGiftsItem> iterator = recent.iterator();
        while (iterator.hasNext()) {
            if (iterator.next()._id.equals(gift._id)) {
                iterator.remove();
            }
        }
        recent.add(0, gift);
        clearTable(TABLE_RECENT_GIFTS);
        for (GoLiveGiftsItem item : recent.subList(0, Math.min(RECENT_GIFTS_MAX, recent.size()))) {
            insertMeta(TABLE_RECENT_GIFTS, MiscUtils.getGson().toJson(item));
        }
    }

    /**
     * The most recently sent gift first.
     */
    public List<GoLiveGiftsItem> getRecentGifts() {
        List<GoLiveGiftsItem> gifts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_META, new String[]{"value"}, "meta_type = ?",
                new String[]{String.valueOf(TABLE_RECENT_GIFTS)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                gifts.add(MiscUtils.getGson().fromJson(cursor.getString(0), GoLiveGiftsItem.class));
            }
        }
        return gifts;
    }
}
