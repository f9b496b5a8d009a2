/*
 * Keeps one database-access object per database name, opened either straight from a file in a
 * configured directory or through an open helper that handles version upgrades. Every public read
 * or write first calls ensureTable, which creates the entity's table when sqlite_master has no
 * such table. It then runs SQL built by SqlBuilder, either as a plain string or as a statement
 * with bind arguments. Query rows are turned into objects by EntityMapper. dropAllTables removes
 * every table and clears the cached existence flags, so the next access to a class recreates its
 * table. SQL is logged only when the config has debug turned on.
 */
package com.ixdetec.baseframe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdetec.baseframe.database.table.ClassUtils;
import com.ixdetec.baseframe.database.table.TableInfo;
import com.ixdetec.baseframe.utils.LogUtil;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqliteDao {

	public static interface UpgradeListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/**
	 * Keyed by config.getDbName(). A later config with the same name gets the first instance back,
	 * and its version, listener and directory are ignored.
	 */
	private static HashMap<String, SqliteDao> instances = new HashMap<String, SqliteDao>();
	private final DaoConfig daoConfig;
	/**
	 * Not final because the upgrade callback in DaoOpenHelper reassigns it.
	 */
	private SQLiteDatabase database;

	private SqliteDao(DaoConfig config) {
		if (config == null) {
			throw new RuntimeException("daoConfig is null");
		}
		if (config.getContext() == null) {
			throw new RuntimeException("android context is null");
		}

		// A non-blank target directory bypasses the open helper, so no version check or upgrade
		// listener applies on that path.
		String dbDir = config.getTargetDirectory();
		if (dbDir != null && dbDir.trim().length() > 0) {
			database = this.openDatabase(dbDir, config.getDbName());
		} else {
			DaoOpenHelper openHelper=new DaoOpenHelper(config.getContext()
					.getApplicationContext(), config.getDbName(), config.getDbVersion(),
					config.getUpgradeListener());
			database=openHelper.getDatabase();
		}
		this.daoConfig = config;
	}

	/**
	 * Creates the empty file first when it is missing. The result stays null if createNewFile
	 * returns false.
	 */
	private SQLiteDatabase openDatabase(String dbDir, String dbName) {
		File dir = new File(dbDir);
		File dbFile = new File(dir, dbName);
		SQLiteDatabase result = null;
		if (!dbFile.exists()) {
			try {
				if (dbFile.createNewFile()) {
					result = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				}
			} catch (IOException e) {
				throw new RuntimeException("数据库文件创建失败", e);
			}
		} else {
			result = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
		return result;
	}

	/**
	 * A table whose DROP throws is logged and skipped, so the remaining tables are still dropped.
	 */
	public void dropAllTables() {
		Cursor cursor = database.rawQuery(
				"SELECT name FROM sqlite_master WHERE type ='table'"
					, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {
					database.execSQL("DROP TABLE " + cursor.getString(0));
				} catch (SQLException e) {
					LogUtil.log(SqliteDao.class.getName()
							+ e.getMessage());
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		// Must come after the drops; otherwise tableExists would return its cached true and later
		// writes would target tables that no longer exist.
		TableInfo.uncheckAll();
	}

	public void delete(Object entity) {
		ensureTable(entity.getClass());
		executeSqlInfo(SqlBuilder.getDeleteSqlInfo(entity));
	}

	/**
	 * The where text goes into SqlBuilder and the statement runs without bind arguments.
	 */
	public void deleteWhere(Class<?> classType, String where) {
		ensureTable(classType);
		String sql=SqlBuilder.getDeleteSqlByWhere(classType, where);
		this.logSql(sql);
		database.execSQL(sql);
	}
	public void deleteById(Class<BQMMEvent> classType, int id) {
		ensureTable(classType);
		String sql=SqlBuilder.getDeleteSqlById(classType, id);
		this.logSql(sql);
		database.execSQL(sql);
	}

	/**
	 * Only the context is set; every other setting keeps the DaoConfig default.
	 */
	public static SqliteDao getInstance(Context context) {
		DaoConfig config = new DaoConfig();
		config.setContext(context);
		return getInstanceFromConfig(config);
	}

	public static SqliteDao getInstanceFromConfig(DaoConfig config) {
		return getOrCreate(config);
	}

	/**
	 * The version and listener take effect only if no instance exists yet for the config's
	 * database name.
	 */
	public static SqliteDao getInstanceWithListener(Context context,
			int newVersion, UpgradeListener upgradeListener) {
		DaoConfig config = new DaoConfig();
		config.setContext(context);
		config.setDbVersion(newVersion);
		config.setUpgradeListener(upgradeListener);
		return getInstanceFromConfig(config);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances for the same name.
	 */
	private static synchronized SqliteDao getOrCreate(DaoConfig config) {
		SqliteDao dao = instances.get(config.getDbName());
		if (dao == null) {
			dao = new SqliteDao(config);
			instances.put(config.getDbName(), dao);
		}
		return dao;
	}

	public <T> List<T> queryAll(Class<T> classType) {
		ensureTable(classType);
		String sql=SqlBuilder.getSelectSql(classType);
		return queryList(classType, sql);
	}

	public <T> List<T> queryById(Class<T> classType, int id) {
		ensureTable(classType);
		String sql=SqlBuilder.getSelectSqlById(classType, id);
		return queryList(classType, sql);
	}

	public <T> List<T> queryWhere(Class<T> classType, String where) {
		ensureTable(classType);
		String sql=SqlBuilder.getSelectSqlByWhere(classType, where);
		return queryList(classType, sql);
	}

	public void save(Object entity) {
		ensureTable(entity.getClass());
		executeSqlInfo(SqlBuilder.getInsertSqlInfo(entity));
	}

	/**
	 * A null list does nothing. Each entity is inserted by its own statement with no enclosing
	 * transaction, so a failure part way leaves the earlier rows saved.
	 */
	public void saveAll(List<? extends Object> entities) {
		if (entities != null) {
			for (Object entity : entities) {
				save(entity);
			}
		}
	}

	public void update(Object entity) {
		ensureTable(entity.getClass());
		executeSqlInfo(SqlBuilder.getUpdateSqlInfo(entity));
	}

	/**
	 * Returns 0 both for an empty table and when the query throws, so a 0 result does not tell the
	 * two apart.
	 */
	public long count(Class aClass) {
		ensureTable(aClass);
		String sql = "SELECT COUNT(*) FROM " + ClassUtils.getTableName(aClass);
		this.logSql(sql);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	// creates the entity's table when it does not exist yet
	private void ensureTable(Class<?> aClass) {
		TableInfo tableInfo = TableInfo.get(aClass);
		if (!tableExists(tableInfo)) {
			String sql=SqlBuilder.getCreateTableSql(aClass);
			logSql(sql);
			database.execSQL(sql);
		}
	}

	/**
	 * A positive result is cached on the TableInfo. After that, the table is not looked up again
	 * for that class until dropAllTables. A negative result is always re-queried.
	 */
	private boolean tableExists(TableInfo tableInfo) {
		if(tableInfo.isChecked()){
			return true;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
					+ tableInfo.getTableName() + "' ";
			logSql(sql);
			cursor = database.rawQuery(sql,null);
			if (cursor != null && cursor.moveToNext()) {
				int count=cursor.getInt(0);
				if(count>0){
					tableInfo.setChecked(true);
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * onCreateDatabase is empty because tables are created lazily by ensureTable on first use of
	 * each class.
	 */
	private class DaoOpenHelper extends BaseOpenHelper {
		private final UpgradeListener upgradeListener;

		public DaoOpenHelper(Context context, String name, int version,
				UpgradeListener upgradeListener) {
			super(context, name, null, version);

			this.upgradeListener = upgradeListener;
		}

		@Override
		public void onCreateDatabase(SQLiteDatabase db) {

		}

		@Override
		public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (this.upgradeListener != null) {
				this.upgradeListener.onUpgrade(db, oldVersion, newVersion);
			} else {
				// dropAllTables works on the outer field, so the field is first pointed at the
				// database handed to this callback.
				database = db;
				SqliteDao.this.dropAllTables();
			}
		}
	}

	/**
	 * A null SqlInfo is only logged, so save, update or delete then completes without touching the
	 * database.
	 */
	private void executeSqlInfo(SqlInfo sqlInfo) {
		if (sqlInfo != null) {
			logSql(sqlInfo.getSql());
			database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
		} else {
			LogUtil.log(SqliteDao.class.getName()
					+ "sava error:sqlInfo is null");
		}
	}

	/**
	 * Returns an empty list when there are no rows and null when mapping throws. Rows that map to
	 * null are skipped. The repeated ensureTable call is cheap once the table's existence has been
	 * cached.
	 */
	private <T> List<T> queryList(Class<T> classType, String sql) {
		ensureTable(classType);
		logSql(sql);
		List<T> result = null;
		Cursor cursor = database.rawQuery(
				sql, null);
		try {
			result = new ArrayList<T>();
			while (cursor.moveToNext()) {
				T entity = EntityMapper.fromCursor(cursor, classType,
						this);
				if (entity != null) {
					result.add(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return result;
	}

	/**
	 * orderField is appended verbatim, so "id DESC" yields "... ORDER BY id DESC".
	 */
	public <T> List<T> queryOrdered(Class<T> classType, String orderField) {
		ensureTable(classType);
		String sql=SqlBuilder.getSelectSql(classType);
		sql = sql + " ORDER BY " + orderField;
		return queryList(classType, sql);
	}

	/**
	 * Logs under the tag "Debug SQL".
	 */
	private void logSql(String sql) {
		if (this.daoConfig != null && this.daoConfig.isDebug()) {
			Log.d("Debug SQL", ">>>>>>  " + sql);
		}
	}
}
