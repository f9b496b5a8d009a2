/*
 * Tests the reflective SQLite DAO under Robolectric. restart reaches private static maps by
 * reflection: it closes every open database and forgets the DAO instances and the tables known to
 * exist. The next getInstance call therefore opens the database anew. The tests then save Note
 * entities and check queries, updates, counts, deletes, version upgrades and table re-creation.
 */
package com.ixdetec.baseframe.database

import android.database.sqlite.SQLiteDatabase
import com.ixdetec.baseframe.database.table.TableInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Ids left at 0 are assigned on save. Three notes saved in list order come back with ids 1, 2 and
 * 3.
 */
data class Note(var id: Int = 0, var title: String? = null, var score: Double = 0.0, var done: Boolean = false)

/**
 * G9: the reflective SQLite DAO.
 */
@RunWith(RobolectricTestRunner::class)
class SqliteDaoTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads a private field after making it accessible; with of left null, it reads a static
     * field.
     */
    private fun field(owner: Class<*>, name: String, of: Any? = null) = owner.getDeclaredField(name).apply { isAccessible = true }.get(of)

    /** A new start of the app: the databases are closed, the DAO instances and the tables known to exist forgotten. */
    private fun restart() {
        val instances = field(SqliteDao::class.java, "instances") as MutableMap<*, *>
        // Each database is closed before the map is cleared, since after clearing the instances
        // can no longer be reached.
        instances.values.forEach { (field(SqliteDao::class.java, "database", it) as SQLiteDatabase).close() }
        instances.clear()
        (field(TableInfo::class.java, "tables") as MutableMap<*, *>).clear()
    }

    @Test
    fun g9_entitiesAreSavedQueriedUpdatedCountedDeletedAndAnUpgradeDropsTheTables() {
        restart()
        val dao = SqliteDao.getInstance(app)
        // The apostrophe in "it's" checks that a quote character is written and read back
        // unchanged.
        dao.saveAll(listOf(Note(title = "b", score = 2.0), Note(title = "it's", score = 3.0, done = true), Note(title = "c", score = 1.0)))
        assertEquals(listOf(Note(2, "it's", 3.0, true)), dao.queryById(Note::class.java, 2))
        assertEquals(listOf("c"), dao.queryWhere(Note::class.java, "score < 2").map { it.title })
        // Ordered by score ascending: the scores 1.0, 2.0 and 3.0 belong to ids 3, 1 and 2.
        assertEquals(listOf(3, 1, 2), dao.queryOrdered(Note::class.java, "score").map { it.id })
        // The update replaces the whole row, so the stored title becomes null and a later query
        // returns null.
        dao.update(Note(1, null, 5.0))
        assertEquals(listOf(Note(1, null, 5.0)), dao.queryById(Note::class.java, 1))
        assertEquals(3, dao.count(Note::class.java))
        dao.delete(Note(3))
        assertEquals(listOf(1, 2), dao.queryAll(Note::class.java).map { it.id })

        // Version 2 without a listener: the open helper drops the tables, used ones come back empty.
        restart()
        val upgraded = SqliteDao.getInstanceFromConfig(DaoConfig().apply { context = app; dbVersion = 2 })
        assertEquals(0, upgraded.count(Note::class.java))
        upgraded.save(Note(title = "new"))
        // The first save after the upgrade gets id 1 again, because the table was made anew.
        assertEquals(listOf(Note(1, "new")), upgraded.queryAll(Note::class.java))

        // Version 3 with a listener: the listener gets the versions, the tables stay.
        restart()
        var versions: Pair<Int, Int>? = null
        val listened = SqliteDao.getInstanceWithListener(app, 3) { _, old, new -> versions = old to new }
        assertEquals(2 to 3, versions)
        // The one row saved under version 2 is still there, since the listener is called instead
        // of dropping the tables.
        assertEquals(1, listened.count(Note::class.java))
    }

    @Test
    fun tablesDroppedAfterUseAreMadeAgainByTheNextSave() {
        restart()
        val dao = SqliteDao.getInstance(app)
        dao.saveAll(listOf(Note(title = "a"), Note(title = "b")))
        dao.dropAllTables()
        dao.save(Note(title = "c"))
        // After dropAllTables, the save recreates the table, so the new row starts again at id 1.
        assertEquals(listOf(Note(1, "c")), dao.queryAll(Note::class.java))
    }
}
