/*
 * Holds the table and column names for the stat table and the statement that creates it, with an
 * auto-increment id, an integer status and a text data column.
 */
package com.welvizo.lollipopmr.acommon.database

class StatContract private constructor() {

    object StatEntry {

        /**
         * 表名
         */
        const val TABLE_NAME = "stat"

        /**
         * 自增ID列
         */
        const val ID = "id"

        /**
         * 状态
         */
        const val STATUS = "status"

        /**
         * 打点数据
         */
        const val DATA = "data"

        /**
         * 创建打点表语句
         */
        const val SQL_CREATE =
                "CREATE TABLE IF NOT EXISTS $TABLE_NAME ($ID INTEGER PRIMARY KEY AUTOINCREMENT,$STATUS INTEGER,$DATA TEXT)"
    }
}
