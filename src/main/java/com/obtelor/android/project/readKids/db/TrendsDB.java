/*
 * Caches one trends snapshot: the entries go into a single fixed trends table in GreenDaoHelper's
 * shared database, while the base and city indexes go into a SharedPreferences file named after
 * the account's self JID. insertTrends replaces the whole snapshot, and getTrends rebuilds a
 * Trends object from both stores. Unlike the preference file, the table is shared by all accounts.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.bll.Trends;
import com.obtelor.android.project.readKids.bll.TrendsData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrendsDB
{
    public final static String DATABASE_TABLE_NAME =  "trends";

    public final static String ROWID = "_ROWID";

    public final static String NO_ID = "_NO_ID";

    public final static String ICON = "_ICON";

    public final static String TITLE = "_TITLE";

    public final static String TIME = "_TIME";

    public final static String URL = "_URL";

    public final static String CONTENT = "_CONTENT";

    private final static String BASE_INDEX = "BASE_INDEX";

    private final static String CITY_INDEX = "CITY_INDEX";

    private SharedPreferences preferences;

    private Context context;

    /**
     * ROWID autoincrements; TIME is declared DATE and receives each entry's date as epoch
     * milliseconds.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS " + "'"
            + DATABASE_TABLE_NAME + "'"
            + "(" + ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+ NO_ID + " VARCHAR, " + ICON + " VARCHAR, " + TITLE
            + " VARCHAR, " + TIME + " DATE, "
            + URL + " VARCHAR, "
            + CONTENT + " VARCHAR);";
    public TrendsDB(Context ctx){
        context = ctx;
        
        // The preference file is named by the full self JID, which is read once here, so the
        // indexes stay tied to the account active when this object was built.
        String login =  AccountManager.getInstance().getSelfJID();
        preferences =  context.getSharedPreferences(login,Context.MODE_PRIVATE);
    }

    public void insertTrends(Trends trends){
        SharedPreferences.Editor editor = preferences.edit();
        // commit saves the indexes synchronously and outside the table transaction, so if the
        // table writes below fail the new indexes are still stored.
        editor.putInt(BASE_INDEX,trends.getBaseindex()).putInt(CITY_INDEX,trends.getCityindex()).commit();

        SQLiteDatabase db = GreenDaoHelper.getInstance().db;
        // If any statement throws, setTransactionSuccessful is never reached and endTransaction
        // rolls back, so the delete is undone and the old rows remain.
        db.beginTransaction();
        try
        {
            db.execSQL("delete from "+"'"+ DATABASE_TABLE_NAME + "'");

            List<TrendsData> trendslist = trends.getTrendslist();
            for (TrendsData trendsData : trendslist) {
                ContentValues values = new ContentValues();
                values.put(NO_ID, trendsData.getTrendsno());
                values.put(ICON, trendsData.getIcon());
                values.put(TITLE, trendsData.getTitle());
                values.put(CONTENT, trendsData.getContent());
                // The Date is stored as milliseconds since the epoch and turned back into a Date
                // in getTrends.
                values.put(TIME, trendsData.getDatetime().getTime());
                values.put(URL, trendsData.getUrl());
                db.insert("'"+DATABASE_TABLE_NAME+"'", null, values);
            }
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }
    }

    public Trends getTrends(){
        String sql = "select * from "+"'" + DATABASE_TABLE_NAME + "';";
        Cursor cursor = GreenDaoHelper.getInstance().db.rawQuery(sql, null);

        Trends trends = new Trends();
        // Both indexes read as 0 when insertTrends has never run for this account.
        trends.setBaseindex(preferences.getInt(BASE_INDEX, 0));
        trends.setCityindex(preferences.getInt(CITY_INDEX, 0));

        List<TrendsData> datas = new ArrayList<TrendsData>();

        // On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            TrendsData data = new TrendsData();
            data.setTrendsno(cursor.getString(cursor.getColumnIndex(NO_ID)));
            data.setIcon(cursor.getString(cursor.getColumnIndex(ICON)));
            data.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
            data.setDatetime(new Date(cursor.getLong(cursor.getColumnIndex(TIME))));
            data.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
            data.setUrl(cursor.getString(cursor.getColumnIndex(URL)));

            datas.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        trends.setTrendslist(datas);
        return trends;
    }

	public void deleteAll() {
		// Clears the rows only; the indexes in SharedPreferences keep their values.
		String sql = "delete from "+"trends";
		GreenDaoHelper.getInstance().db.execSQL(sql);
	}

}
