/*
 * Creates the account_list table when ledu_account.db is first opened through SQLiteOpenHelper.
 * The table has no key, so keeping one row per uuid is left to the code that writes to it.
 */
package com.tormetra.android.ledu.gamesdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts that logged in on this device (table account_list), one row per uuid.
 */
public class LeduAccountDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ledu_account.db";

    /**
     * SQLiteOpenHelper runs onCreate only for a new file; raising this number makes it call
     * onUpgrade on devices that already have one.
     */
    private static final int DB_VERSION = 1;

    public LeduAccountDataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // expireTime is stored as TEXT although the entity holds a long, and the booleans are
        // stored as INTEGER, so both need converting when rows are read back.
        db.execSQL("create table account_list (uuid TEXT, ssid TEXT, userName TEXT, expireTime TEXT,"
                + " hasMobile INTEGER, hasRealInfo INTEGER, realName TEXT, idCard TEXT, mobile TEXT,"
                + " platformUserName TEXT, showName TEXT, showNameType TEXT, headimg TEXT, nickname TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
