/*
 * Subclasses the push SDK's JCommonService and adds no behavior of its own.
 */
package com.welvizo.lollipopmr.message.other

import cn.jpush.android.service.JCommonService

class XService : JCommonService()
