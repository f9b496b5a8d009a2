// The DAO's example, run by the SqliteDao button of AdSdkExample: a small entity
// saved, queried, updated, counted and deleted through com.ixdetec's SqliteDao, the rows shown after each step.
package example

import android.content.Context
import com.ixdetec.baseframe.database.SqliteDao

/** An entity as SqliteDao maps it: its integer "id" is the key the table gives. */
data class Book(var id: Int = 0, var title: String? = null, var pages: Int = 0)

fun daoExample(context: Context, log: (String) -> Unit) {
    val dao = SqliteDao.getInstance(context)
    fun rows() = log("  rows: ${dao.queryAll(Book::class.java).joinToString()}")
    dao.saveAll(listOf(Book(title = "Dune", pages = 412), Book(title = "Emma", pages = 474)))
    log("dao: save Dune, Emma")
    rows()
    log("dao: query id 1: ${dao.queryById(Book::class.java, 1)}")
    dao.update(Book(1, "Dune", 500))
    log("dao: update id 1 to 500 pages")
    rows()
    log("dao: count ${dao.count(Book::class.java)}")
    dao.delete(Book(2))
    log("dao: delete id 2")
    rows()
}
