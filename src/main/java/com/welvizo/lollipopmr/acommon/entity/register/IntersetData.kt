/*
 * Serializable group pairing a string id and name with a Pid list that may be null.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class IntersetData(val id:String,val intersetname:String,val list:List<Pid>? = listOf()) : Serializable
