/*
 * Mutable, Serializable profile whose fields all default to empty strings or zero, so it can be
 * created empty and filled in field by field.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class PersonInformation(var bday: String="", var constellation: String="",
                             var height: String="", var weight: String="",
                             var username: String="",var provinces_id:Int=0,
                             var cities_id:Int=0,var areas_id:Int=0,var profession:String="",
                             var homeImg:String = "",
                             var interestId:String="",
) : Serializable
