/*
 * A record that pairs a fixed integer id with a mutable status and mutable string data.
 */
package com.welvizo.lollipopmr.acommon.entity

data class StatDbModel(val id: Int, var status: Int, var data: String)
