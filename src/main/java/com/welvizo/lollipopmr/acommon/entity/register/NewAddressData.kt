/*
 * Serializable wrapper around a non-null Address list that is empty by default.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class NewAddressData(val addressList: List<Address> = listOf()
) : Serializable
