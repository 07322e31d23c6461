package com.jaltanex.celeb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltanex.celeb.RazrApplication;
import com.jaltanex.celeb.models.sqlite.Likes;
import com.jaltanex.celeb.models.sqlite.Purchases;
import com.jaltanex.celeb.models.sqlite.Stickers;
import com.jaltanex.celeb.models.sqlite.TopFansLeaderboard;

import java.util.ArrayList;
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
}
