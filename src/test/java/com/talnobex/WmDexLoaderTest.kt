/*
 * Tests WmDexLoader's module update against a local AppServer, and the WmAdActivity landing page.
 * Before each test, the loader's private static hasInited flag is cleared by reflection so
 * initWMADModule starts again in the same JVM. The update tests count check and module requests in
 * the server's log through FusionRoutes, and inspect the files under FileUtils.getDexPath. The
 * landing-page test calls the page's WebViewClient directly through Robolectric shadows.
 */
package com.talnobex

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.RuntimeEnvironment
import appserver.AppServer
import appserver.FusionRoutes
import com.talnobex.appsdkdex.WmAdActivity
import com.talnobex.appsdkdex.WmDexLoader
import com.talnobex.appsdkdex.utils.FileUtils
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** G5: the ad module update and the ad landing page. */
@RunWith(RobolectricTestRunner::class)
class WmDexLoaderTest {
    private lateinit var server: AppServer
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dir get() = File(FileUtils.getDexPath(app))

    @Before
    fun start() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        // Passing null as the target only works because the field is static. Clearing it gives
        // each test's initWMADModule the same starting state.
        WmDexLoader::class.java.getDeclaredField("hasInited").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Paths the server logged that start with /wmdex/check; it is re-read on every call, so
     * polling sees new checks.
     */
    private fun checks() = FusionRoutes.of(server).requests().filter { it.startsWith("/wmdex/check") }

    @Test
    fun g5_moduleDownloadStoresTheFileAndItsVersion() {
        WmDexLoader.initWMADModule(app, "wm-token-1", "wm-key-1")
        // The version file is the signal that the download is done. Its text must be the served
        // version, 2, and the stored apk must match the server's data/update.apk byte for byte.
        waitUntil { File(dir, "configEdition.txt").exists() }
        assertEquals("2", File(dir, "configEdition.txt").readText())
        val served = AppServer::class.java.getResourceAsStream("data/update.apk")!!.readBytes()
        assertArrayEquals(served, File(dir, "wmdex.apk").readBytes())
        // A local copy must also exist under the assets path.
        assertTrue(File(FileUtils.getDexAssetsPath(app), "wmdex_local.apk").exists())

        // The same version, stored whole, is not fetched again.
        WmDexLoader::class.java.getDeclaredField("hasInited").apply { isAccessible = true }.setBoolean(null, false)
        WmDexLoader.initWMADModule(app, "wm-token-1", "wm-key-1")
        // After the second check is logged, the 300 ms pause leaves time for any module request to
        // appear. A count of one module request shows the file was not fetched again.
        waitUntil { checks().size == 2 }
        Thread.sleep(300)
        assertEquals(1, FusionRoutes.of(server).requests().count { it.startsWith("/wmdex/module/") })
    }

    @Test
    fun aRefusedCheckDownloadsNothing() {
        // A key other than wm-key-1 must get a refusal: exactly one check carrying the token, and
        // no wmdex.apk written.
        WmDexLoader.initWMADModule(app, "wm-token-1", "other-key")
        waitUntil { checks().isNotEmpty() }
        Thread.sleep(300)
        assertTrue(checks().single().contains("token=wm-token-1"))
        assertFalse(File(dir, "wmdex.apk").exists())
    }

    @Test
    fun g5_landingPageKeepsWebLinksOpensOthersOutsideAndCloses() {
        val url = server.baseUrl() + "/ad/land/1"
        val page = Robolectric.buildActivity(WmAdActivity::class.java,
            Intent(app, WmAdActivity::class.java).putExtra("LOAD_URL", url)).setup().get()
        val web = page.findViewById<WebView>(com.welvizo.lollipopmr.R.id.act_wmad_web)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val client: WebViewClient = shadowOf(web).webViewClient
        // An https link returns true and is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/a"))
        assertEquals("https://example.org/a", shadowOf(web).lastLoadedUrl)
        // A market: link also returns true, but it leaves the WebView and starts an activity whose
        // data is that URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"))
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(page).nextStartedActivity.data)
        // Clicking image_clear must finish the page.
        page.findViewById<android.view.View>(com.welvizo.lollipopmr.R.id.image_clear).performClick()
        assertTrue(page.isFinishing)
    }
}
