/*
 * An empty class with no fields, so its instances carry no data.
 */
package com.welvizo.lollipopmr.acommon.entity

class ConfComplete
