package com.ixdetec.baseframe.database;

import android.content.Context;

/**
 * Settings of one SqliteDao: the context and, for the open helper, the database version and
 * the upgrade listener. The database lives under the default name in the app's database folder
 * (no target directory), and SQL is not logged.
 */
public class DaoConfig {
	private Context context;
	private int dbVersion = 1;
	private SqliteDao.UpgradeListener upgradeListener;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDbName() {
		return "baseframe.db";
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public SqliteDao.UpgradeListener getUpgradeListener() {
		return upgradeListener;
	}

	public void setUpgradeListener(SqliteDao.UpgradeListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}

	public String getTargetDirectory() {
		return null;
	}

	public boolean isDebug() {
		return false;
	}
}
