/*
 * Stores saved login accounts in an SQLite Accounts table. The password goes through
 * DESUtils.encode on the way in and DESUtils.decodeValue on the way out. Each operation takes its
 * database from the GreenDaoHelper singleton rather than from the base adapter. Each one wraps its
 * work in a transaction that commits only if the statement completes. Insert and update stamp
 * lastlogintime with the current time in epoch milliseconds, and the list is read newest first by
 * that column.
 */
package com.obtelor.android.project.readKids.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.login.Account;
import com.obtelor.android.project.readKids.utils.DESUtils;

import java.util.LinkedList;
import java.util.List;

public class AccountDB extends BeemDBAdapter{

    private static final String TABLE_NAME = "Accounts"; // database table name

    private static final String LOGINNAME = "loginname";
    private static final String USERNAME = "username";
    private static final String PASSWORD="password";
    private static final String LASTLOGINTIME="lastlogintime";

    /**
     * Public so that other code can execute it; ID autoincrements and lastlogintime holds epoch
     * milliseconds.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS '"+ TABLE_NAME +"'("
            + "ID " + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            +LOGINNAME+" VARCHAR, "
            + USERNAME +" VARCHAR, "
            + PASSWORD +" VARCHAR, "
            + LASTLOGINTIME +" long );";

    public AccountDB() {
        // Uses the application-wide Context from BeemApplication, so it can be called without a
        // Context at hand.
        this(BeemApplication.getContext(), TABLE_NAME);
    }
    /**
     * Create an adapter for the accounts table.
     *
     * @param context   non-null Context object for constructing database adapter from.
     * @param tableName ignored; the accounts table is always used
     */
    public AccountDB(Context context, String tableName) {
        super(context, TABLE_NAME);
    }

    /**
     * Empty on purpose for this adapter, so the base class gets no table setup from here.
     */
    protected  void createTable(){
    }

    public void insertAccount(Account account) throws SQLException {
        String password = account.getPassword();
        try {
            // If encoding throws, only the cause is logged and the plain password is stored
            // unchanged.
            password = DESUtils.encode(password);
        } catch (Exception e) {
            L.i("Error cursed by "+e.getCause()+" when insert Account.");
        }
        String sql=" insert into  Accounts (loginname,username,password,lastlogintime) values (?,?,?,?) ";
        SQLiteDatabase db=GreenDaoHelper.getInstance().db;
        db.beginTransaction();
        try {
            // All values are bound as strings, including the timestamp. Nothing checks for an
            // existing loginname, so inserting the same one twice leaves two rows.
            db.execSQL(sql, new String[]{account.getLoginname(),account.getUsername(),password, String.valueOf(System.currentTimeMillis())});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    public List<Account> getAccountList() throws SQLException {
        String sql="select * from Accounts order by lastlogintime desc ";
        List<Account> accountList=new LinkedList<>();
        Cursor cursor=null;
        SQLiteDatabase db=GreenDaoHelper.getInstance().db;
        db.beginTransaction();
        try {
            cursor=GreenDaoHelper.getInstance().db.rawQuery(sql,null);
            // On an empty table, moveToFirst fails and isAfterLast is true at once, so the method
            // returns an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Account account=new Account();
                account.setUsername(cursor.getString(cursor.getColumnIndex(AccountDB.USERNAME)));
                account.setLoginname(cursor.getString(cursor.getColumnIndex(AccountDB.LOGINNAME)));
                String desPassword=cursor.getString(cursor.getColumnIndex(AccountDB.PASSWORD));
                // The stored value is decoded here, so callers receive the same form that
                // insertAccount was given.
                account.setPassword(DESUtils.decodeValue(desPassword));
                accountList.add(account);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        }finally {
            // The transaction ends before the cursor is closed; the query makes no writes, so
            // committing changes no data.
            db.endTransaction();
            if (cursor!=null){
                cursor.close();
            }
        }
        return accountList;
    }
    public void deleteByLoginname(String key) throws SQLException {
        String sql=" delete from  Accounts where loginname=? ";
        SQLiteDatabase db=GreenDaoHelper.getInstance().db;
        db.beginTransaction();
        try {
            // Removes every row with that loginname, including duplicates left by repeated
            // inserts; no match deletes nothing.
            db.execSQL(sql, new String[]{key});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
    public void updateByLoginname(Account account) throws SQLException {
        // The timestamp is written into the SQL text, while username and loginname are bound. Only
        // username and lastlogintime change, and the stored password stays as it was.
        String sql=" update  "+" "+TABLE_NAME+" "+"set"+" username=?,lastlogintime="+String.valueOf(System.currentTimeMillis())+" where loginname=? ";
        SQLiteDatabase db=GreenDaoHelper.getInstance().db;
        db.beginTransaction();
        try {
            db.execSQL(sql,new String[]{account.getUsername(),account.getLoginname()});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

}
