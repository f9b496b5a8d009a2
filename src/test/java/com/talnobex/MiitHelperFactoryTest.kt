/*
 * Checks the OAID lookup. getMiitID must return a non-null value, return the same value on a
 * second call, and match what MdidSdkHelper.InitSdk hands its own callback. MiitHelper must pass a
 * supplier's OAID to its callback and then shut that supplier down.
 */
package com.talnobex

import org.robolectric.RuntimeEnvironment
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.supplier.IdSupplier
import com.talnobex.miit.MiitHelper
import com.talnobex.miit.MiitHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G6: the OAID lookup. */
@RunWith(RobolectricTestRunner::class)
class MiitHelperFactoryTest {
    @Test
    fun g6_getMiitIdAnswersThisDevicesOaid() {
        val app = RuntimeEnvironment.getApplication()
        val oaid = MiitHelperFactory.getMiitID(app)
        assertNotNull(oaid)
        assertEquals(oaid, MiitHelperFactory.getMiitID(app))
        var device: String? = null
        // The assertion below reads device right after this call, so InitSdk must run its callback
        // before it returns.
        MdidSdkHelper.InitSdk(app, false) { _, supplier -> device = supplier.oaid }
        assertEquals(device, oaid)
    }

    @Test
    fun theIdOfASupplierIsHandedOnAndTheSupplierShutDown_noSupplierNoCall() {
        val got = mutableListOf<String>()
        var shutDown = false
        val helper = MiitHelper { got += it }
        helper.OnSupport(true, object : IdSupplier {
            override fun getOAID() = "oaid-1"
            override fun shutDown() { shutDown = true }
        })
        // A call with no supplier must add nothing to got and must not fail.
        helper.OnSupport(false, null)
        assertEquals(listOf("oaid-1"), got)
        assertEquals(true, shutDown)
    }
}
