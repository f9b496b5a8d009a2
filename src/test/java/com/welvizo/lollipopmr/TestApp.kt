package com.welvizo.lollipopmr

import com.welvizo.lollipopmr.acommon.utils.Config

/**
 * Robolectric starts this in place of App (its name is "Test" + App). Each test gets a new
 * application while singletons live on in the JVM, so the settings store is bound to the new one
 * before App starts, as on a fresh install.
 */
class TestApp : App() {
    override fun onCreate() {
        app = this
        Config.instance = Config::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        super.onCreate()
    }
}
