/*
 * Opens stat.db at StatDBConstant.VERSION and creates the stat table on first open; a downgrade
 * drops the table and recreates it empty, so all stored rows are lost.
 */
package com.welvizo.lollipopmr.acommon.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class StatDb(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, StatDBConstant.VERSION) {

    companion object {
        val DB_NAME = "stat.db"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(StatContract.StatEntry.SQL_CREATE)
    }

    /**
     * Leaves the table unchanged when the version rises.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${StatContract.StatEntry.TABLE_NAME}")
        onCreate(db)
    }
}
