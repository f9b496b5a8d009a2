package com.welvizo.lollipopmr.acommon.network

import com.sun.net.httpserver.HttpServer
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.Outcome
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.EmCodData
import com.welvizo.lollipopmr.acommon.entity.register.NewAddressData
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Base64

/**
 * F1: signed API calls through HttpMethods, answered by a server on 127.0.0.1 that records what
 * it got and answers the envelope the test gives.
 */
@RunWith(RobolectricTestRunner::class)
class HttpMethodsTest {
    /**
     * One recorded request. headers holds null for any of the four names that was absent.
     */
    class Received(val method: String, val path: String, val headers: Map<String, String?>, val params: Map<String, String>)

    private val received = mutableListOf<Received>()
    /**
     * Each test sets this before its call, and the handler reads it when the request arrives.
     */
    private var answer = ""
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        val host = URI(App.app.getString(R.string.app_service_host))
        // Backlog 0 lets the system pick its default queue length.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", host.port), 0)
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.rawQuery ?: exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = query.split("&").filter { it.isNotEmpty() }.associate {
                // limit = 2 keeps any later = signs inside the value.
                val (k, v) = it.split("=", limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            val headers = listOf("AppVersion", "OS", "Source", "Authorization").associateWith { exchange.requestHeaders.getFirst(it) }
            // The handler runs on the server's own thread while the test reads received, so adding
            // is synchronized.
            synchronized(received) { received.add(Received(exchange.requestMethod, exchange.requestURI.path, headers, params)) }
            val body = answer.toByteArray()
            // The exact byte count is sent as the content length before the body is written, and
            // the stream is then closed.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Drops sign, sorts the remaining parameters by key, and joins them as key=value with &.
     * SHA1withRSA over those bytes must match the decoded sign. For example, b=2 and a=1 are
     * checked as a=1&b=2.
     */
    private fun verifiesWithPublicKey(params: Map<String, String>): Boolean {
        val der = Base64.getMimeDecoder().decode(App.app.getString(R.string.app_rsa))
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der)) as RSAPrivateCrtKey
        // The public key is built from the private CRT key's modulus and public exponent.
        val public = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
        val signed = params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(public)
        verifier.update(signed.toByteArray())
        return verifier.verify(Base64.getMimeDecoder().decode(params["sign"]))
    }

    @Test
    fun f1_signedCallsCarryHeadersTokenAndSignAndReturnTheData() {
        // The envelope holds code, serverTime and value. With serviceCode 20000, data is handed to
        // the observer.
        answer = """{"code":200,"serverTime":1700000000000,"value":{"serviceCode":20000,"message":"ok","data":{"addressList":[]}}}"""
        val anonymous = Outcome<NewAddressData>()
        RegisterMethods.instance.getAddress(anonymous)
        waitUntil { anonymous.done }
        assertEquals(listOf<Any>(), anonymous.value!!.addressList)

        App.registerData = registerData("token-7", "1007")
        answer = """{"code":200,"serverTime":1700000000000,"value":{"serviceCode":20000,"message":"ok","data":{"status":1}}}"""
        val sent = Outcome<EmCodData>()
        RegisterMethods.instance.smsSend("13800000000", 1, sent)
        waitUntil { sent.done }
        assertEquals(1, sent.value!!.status)

        // The anonymous GET finished before the POST was sent, so destructuring yields them in
        // that order.
        val (get, post) = received
        assertEquals("GET" to "/api/system/address", get.method to get.path)
        // No Authorization header is sent before a user is set.
        assertNull(get.headers["Authorization"])
        assertEquals("POST" to "/api/user/smsSend", post.method to post.path)
        // Once a user is set, its token is sent unchanged as Authorization, alongside the fixed
        // version, OS and source headers.
        assertEquals(mapOf("AppVersion" to "10", "OS" to "1", "Source" to "Xiaomi", "Authorization" to "token-7"), post.headers)
        assertEquals("13800000000", post.params["phone"])
        for (request in received) {
            // Every request, GET or POST alike, must carry local and a sign that verifies.
            assertEquals("lollipopMr", request.params["local"])
            assertTrue(verifiesWithPublicKey(request.params))
        }
        // serverTime re-anchors the app clock.
        assertTrue(TimeUtil.getRealCurrentTime() - 1700000000000 in 0..60_000)
    }

    @Test
    fun refusedAnswersBecomeApiExceptionsWithTheFailingCode() {
        // serviceCode 40001 reaches doOnError as an ApiException carrying that code and the
        // server's message.
        answer = """{"code":200,"serverTime":0,"value":{"serviceCode":40001,"message":"验证码错误","data":null}}"""
        val refused = Outcome<EmCodData>()
        RegisterMethods.instance.smsSend("13800000000", 1, refused)
        waitUntil { refused.done }
        val error = refused.error as ApiException
        assertEquals(40001 to "验证码错误", error.resultCode to error.detailMessage)

        // An envelope code of 500 with no value also fails, with 500 as resultCode.
        answer = """{"code":500,"serverTime":0}"""
        val failed = Outcome<EmCodData>()
        RegisterMethods.instance.smsSend("13800000000", 1, failed)
        waitUntil { failed.done }
        assertEquals(500, (failed.error as ApiException).resultCode)
    }

    @Test
    fun nullNumbersInAnAnswerReadAsZero() {
        // A null number in data must come out as 0 instead of failing the call.
        answer = """{"code":200,"serverTime":0,"value":{"serviceCode":20000,"message":"ok","data":{"status":null}}}"""
        val sent = Outcome<EmCodData>()
        RegisterMethods.instance.smsSend("13800000000", 1, sent)
        waitUntil { sent.done }
        assertEquals(0, sent.value!!.status)
    }
}
