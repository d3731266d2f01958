/*
 * Keeps remembered login credentials in a local SQLite database with one table of name and
 * password text columns. The open-helper base calls onCreate to build the table on first open, and
 * calls onUpgrade on a version change, which drops the table and rebuilds it so every stored row
 * is lost. addUser inserts a row, checkUser tests for an exact name-and-password match, getAllUser
 * reads every row back as User objects, and deleteUser empties the table. Each of these four
 * methods opens the database through the helper itself, so constructing the helper with a Context
 * is the only setup.
 */
package com.zalnero.micmobile.Login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The remembered login: one table of users, filled when "Remember login" is ticked.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "UserManager.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USER = "user";
    private static final String COLUMN_USER_NAME = "user_name";
    private static final String COLUMN_USER_PASSWORD = "user_password";

    public SQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so adding the same user twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" + COLUMN_USER_NAME + " TEXT, " + COLUMN_USER_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Appends a row and never replaces an earlier one, so keeping a single remembered user means
     * calling deleteUser first.
     */
    public void addUser(User user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_NAME, user.getUserName());
        values.put(COLUMN_USER_PASSWORD, user.getPassword());
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    public boolean checkUser(String userName, String password) {
        // The name and password are bound to the ? placeholders rather than joined into the SQL,
        // and a row counts only when both columns equal them.
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{COLUMN_USER_NAME},
                COLUMN_USER_NAME + " = ? AND " + COLUMN_USER_PASSWORD + " = ?",
                new String[]{userName, password}, null, null, null);
        // Only the number of matching rows matters, and the one projected column is never read.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void deleteUser() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_USER, null, null);
    }

    public List<User> getAllUser() {
        List<User> users = new ArrayList<User>();
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{COLUMN_USER_NAME, COLUMN_USER_PASSWORD},
                null, null, null, null, null);
        // The cursor starts before the first row, so moveToNext visits each row once, and an empty
        // table gives an empty list; indexes 0 and 1 follow the projection order of name, then
        // password.
        while (cursor.moveToNext()) {
            User user = new User();
            user.setUserName(cursor.getString(0));
            user.setPassword(cursor.getString(1));
            users.add(user);
        }
        cursor.close();
        return users;
    }
}
