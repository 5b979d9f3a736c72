/*
 * Holds one process-wide database connection for the app. The first getInstance() opens the
 * database file "bytalk_db" through the generated open helper, builds a single session and
 * publishes its five DAOs as public fields, which the static query helpers in the impl classes
 * read. That first creation also copies the database file into the app's files directory.
 * destory() closes the connection and forgets the instance, so the next getInstance() repeats the
 * whole setup.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GreenDaoHelper {
	public SQLiteDatabase db;
	public DaoMaster daoMaster;
	public DaoSession daoSession;
	public MessageModelDao msgModelDao;
	public LinkedContactsDao linkedContactsDao;
	public GroupModelDao groupDao;
	public GroupMembersDao groupMembersDao;
	public TreeModelDao treeDao;

	/**
	 * volatile makes the fully built helper visible to other threads in the double-checked locking
	 * of getInstance().
	 */
	private static volatile GreenDaoHelper helper = null;

	private GreenDaoHelper(Context context) {
		DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context,
				 "bytalk_db", null);
		db = openHelper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();

		msgModelDao = daoSession.getMessageModelDao();
		linkedContactsDao = daoSession.getLinkedContactsDao();
		groupDao = daoSession.getGroupModelDao();
		groupMembersDao = daoSession.getGroupMembersDao();
		treeDao = daoSession.getTreeModelDao();
	}

	public static GreenDaoHelper getInstance() {
		if (helper == null) {
			synchronized (GreenDaoHelper.class) {
				if (helper == null) {
					helper = new GreenDaoHelper(BeemApplication.getContext());
					// Runs after the constructor has opened the database, so the file exists by
					// the time it is copied.
					copyDBToFilesDir();
				}
			}
		}
		return helper;
	}
	/**
	 * Closes the database and drops the reference. The next getInstance() opens a new helper and
	 * copies the database file again.
	 */
	public static void destory() {
		if (helper != null)
			helper.db.close();
		helper=null;
	}

	// Copies the app database file to the app's private files directory
	private static void copyDBToFilesDir() {
		String DB_PATH = String.format("/data/data/%1$s/databases/bytalk_db",BeemApplication.getContext().getResources()
						.getResourcePackageName(R.string.app_name));
		if (new File(DB_PATH).exists()) {
			try {
				File f = new File(DB_PATH);
				if (!f.exists()) {
					f.mkdir();
				}
				FileInputStream is = new FileInputStream(new File(DB_PATH));
				// The copy overwrites any earlier shutong.sqlite; any I/O failure is printed and
				// ignored, so getInstance() still returns the helper.
				String outFileName = BeemApplication.getContext().getFilesDir()
						+ "/" + "shutong.sqlite";
				OutputStream os = new FileOutputStream(new File(outFileName));
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
