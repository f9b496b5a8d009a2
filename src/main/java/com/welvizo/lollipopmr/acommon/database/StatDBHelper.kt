/*
 * Wraps the stat SQLite database in one shared instance whose public methods are all synchronized
 * on it, so their calls never overlap. insert adds rows with status 0. getStats and getStatCount
 * read only rows whose status is still 0, with getStats ordering them by id. updateStatus and
 * deleteStat change or remove rows by id inside one transaction, so a row given a non-zero status
 * drops out of later reads. Errors are printed and turned into 0, -1 or an empty list instead of
 * being thrown.
 */
package com.welvizo.lollipopmr.acommon.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import androidx.annotation.WorkerThread

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.StatDbModel

class StatDBHelper private constructor() {

    /**
     * Created once with the singleton; the database file is opened lazily on the first
     * readableDatabase or writableDatabase access.
     */
    private val statDb = StatDb(App.app)

    /**
     * Synchronized on the same monitor as the public methods, which can re-enter it while they
     * hold it.
     */
    @get:Synchronized
    private val readableDatabase: SQLiteDatabase
        get() = statDb.readableDatabase

    @get:Synchronized
    private val writableDatabase: SQLiteDatabase
        get() = statDb.writableDatabase

    companion object {
        /**
         * Created eagerly; the private constructor keeps callers from making a second instance.
         */
        val instance = StatDBHelper()
    }

    /**
     * 删除打点
     */
    @WorkerThread
    @Synchronized
    fun deleteStat(idList: List<String>?): Int {

        //参数判断
        if (idList == null || idList.isEmpty()) {
            // -1 tells a missing or empty id list apart from a run that deleted 0 rows.
            return -1
        }

        var deleteRow = 0
        val db = writableDatabase
        try {
            // One transaction makes the per-id deletes commit together instead of committing once
            // per row.
            db.beginTransaction()

            idList.forEach { id ->
                try {
                    // Each id is bound as a ? argument; an id that throws is logged and skipped,
                    // so the remaining ids still run and the count holds only rows actually
                    // removed.
                    deleteRow += db.delete(StatContract.StatEntry.TABLE_NAME, "${StatContract.StatEntry.ID} = ?", arrayOf(id))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Marking success is what makes endTransaction commit; if an exception skips this
            // line, endTransaction in finally rolls the deletes back.
            if (db.inTransaction()) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Guarded by inTransaction so that a failed beginTransaction does not raise a
                // second error here.
                if (db.inTransaction()) {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return deleteRow

    }

    /**
     * 获取打点数量
     */
    @WorkerThread
    @Synchronized
    fun getStatCount(): Int {

        // COUNT(*) yields one row with one column, read at index 0.
        val column = arrayOf("COUNT(*)")

        val db = readableDatabase
        try {
            // Counts only status 0 rows, the same filter that getStats uses.
            val cursor =
                db.query(StatContract.StatEntry.TABLE_NAME, column, "${StatContract.StatEntry.STATUS} = 0", null, null, null, null)

            var count = 0

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }

            cursor.close()

            return count

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when the query throws, so a failure reads as an empty table.
        return 0
    }

    /**
     * 获取打点
     * @param count 获取数量（传0读取全部）
     */
    @WorkerThread
    @Synchronized
    fun getStats(start: Int, count: Int): List<StatDbModel> {

        // A null limit makes the query return every pending row.
        var limitStr: String? = null

        if (count > 0) {
            // SQLite offset-then-count form: start 20 and count 10 give "20, 10", which is rows 21
            // to 30 of the pending rows in id order.
            limitStr = "$start, $count"
        }

        val statList = ArrayList<StatDbModel>()

        val db = readableDatabase
        try {
            val cursor = db.query(
                StatContract.StatEntry.TABLE_NAME,
                null,
                "${StatContract.StatEntry.STATUS} = 0",
                null,
                null,
                null,
                "${StatContract.StatEntry.ID} ASC",
                limitStr
            )

            // Column indexes are looked up by name because the null projection selects all
            // columns.
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex(StatContract.StatEntry.ID))
                val status = cursor.getInt(cursor.getColumnIndex(StatContract.StatEntry.STATUS))
                val data: String = cursor.getString(cursor.getColumnIndex(StatContract.StatEntry.DATA))
                statList.add(StatDbModel(id, status, data))
            }

            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On a query error, the rows read before the failure, possibly none, are returned.
        return statList
    }

    /**
     * 插入打点
     */
    @WorkerThread
    @Synchronized
    fun insert(data: String): Long {

        // An empty payload is rejected with -1, the same value SQLiteDatabase.insert returns on
        // failure.
        if (data.isEmpty()) {
            return -1L
        }

        val values = ContentValues()
        // New rows start at status 0, the only value that getStats and getStatCount read.
        values.put(StatContract.StatEntry.STATUS, 0)
        values.put(StatContract.StatEntry.DATA, data)

        val db = writableDatabase
        return try {
            // Returns the id assigned to the new row by the AUTOINCREMENT column.
            db.insert(StatContract.StatEntry.TABLE_NAME, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }
    }

    /**
     * 更新打点状态
     */
    @WorkerThread
    @Synchronized
    fun updateStatus(idList: List<String>?, status: Int): Int {

        //参数判断
        if (idList == null || idList.isEmpty()) {
            // -1 marks a missing or empty list, distinct from 0 rows updated.
            return -1
        }

        // One ContentValues serves every id, since only the status column changes.
        val values = ContentValues()
        values.put(StatContract.StatEntry.STATUS, status)

        var updateRow = 0
        val db = writableDatabase
        try {
            db.beginTransaction()

            idList.forEach { id ->
                try {
                    // Any status other than 0 hides the row from getStats and getStatCount; an id
                    // that throws is logged and skipped.
                    updateRow += db.update(StatContract.StatEntry.TABLE_NAME, values, "${StatContract.StatEntry.ID} = ?", arrayOf(id))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (db.inTransaction()) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Commits if setTransactionSuccessful ran; otherwise every update made in this call is
            // rolled back.
            if (db.inTransaction()) {
                db.endTransaction()
            }
        }
        return updateRow

    }
}
