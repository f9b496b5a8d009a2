/*
 * Holds the schema version passed to the stat database open helper.
 */
package com.welvizo.lollipopmr.acommon.database

object StatDBConstant {

    /**
     * 数据库版本
     */
    const val VERSION = 1

}
