package com.welvizo.lollipopmr

import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Robolectric starts this in place of App (its name is "Test" + App). Each test gets a new
 * application while singletons live on in the JVM, so the settings store is bound to the new one
 * before App starts, as on a fresh install.
 */
class TestApp : App() {
    override fun onCreate() {
        app = this
        Config.instance = Config::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // A statistics batch still in flight when the last test ended never gets its answer: the
        // main-thread task that would clear these went with that test.
        for (flag in listOf("posting", "postingWithLive")) {
            (StatUtil::class.java.getDeclaredField(flag).apply { isAccessible = true }.get(StatUtil.instance) as AtomicBoolean).set(false)
        }
        super.onCreate()
    }
}
