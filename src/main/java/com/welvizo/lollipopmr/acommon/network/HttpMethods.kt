/*
 * Builds a single Retrofit client that callers reach through instanceRetrofit. Its OkHttp
 * interceptor adds fixed headers and, when App.registerData is set, an Authorization token. GET
 * queries and form-encoded POST bodies also receive a local parameter and a sign computed by
 * getSign with XRsa over the sorted parameters. Gson decodes responses with numeric adapters that
 * turn null or unparseable values into zero, and calls return RxJava2 types.
 */
package com.welvizo.lollipopmr.acommon.network

import android.os.Build
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.utils.XRsa
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * 普通的网络请求
 */
class HttpMethods private constructor() {

    private val retrofit: Retrofit

    private val xRsa: XRsa // App Rsa

    init {
        val builder = OkHttpClient.Builder()
        //设置超时
        builder.connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
        //设置读写超时
        builder.readTimeout(3, TimeUnit.MINUTES)
        // Reads and writes get three minutes each, far longer than the ten-second connect timeout,
        // so slow transfers on an established connection are not cut off.
        builder.writeTimeout(3, TimeUnit.MINUTES)
        //添加拦截器 动态添加请求时数据
        builder.interceptors().add(object : Interceptor {
            // Runs for every call on this client and rebuilds the request, because OkHttp requests
            // are immutable.
            override fun intercept(chain: Interceptor.Chain): Response {
                //添加请求头
                val request = chain.request()
                val newBuilder = request.newBuilder()
                    .addHeader("AppVersion", "10")
                    .addHeader("OS", "1")
                    .addHeader("Source", "Xiaomi")
                    .addHeader("MobileModel", Build.MODEL)
                    .addHeader("systemVersion", Build.VERSION.RELEASE)
                    .addHeader("Device", "")
                // The token header is only added when registration data is present; otherwise the
                // request goes out without it.
                App.registerData?.let {
                    newBuilder.addHeader("Authorization", it.token)
                }
                // Starts from the original URL, so query parameters the caller set are kept and
                // become part of the signature.
                val urlBuilder = request.url().newBuilder()

                //得到未处理好的重新构建
                if (METHOD_GET == request.method()) {
                    //Get请求sign
                    urlBuilder.addEncodedQueryParameter("local", "lollipopMr")
                    val mUrl = urlBuilder.build()
                    val parameters = mUrl.queryParameterNames()
                    val params = mutableMapOf<String, String>()
                    for (name in parameters) {
                        // Only the first value of a repeated query name is signed; for example,
                        // ?a=1&a=2 contributes a=1.
                        val value = mUrl.queryParameterValues(name)[0]
                        params[name] = value
                    }
                    val sign = getSign(params)
                    // Added after the sign is computed, so sign never takes part in its own
                    // signature.
                    urlBuilder.addQueryParameter("sign", sign)
                    val url = urlBuilder.build()
                    newBuilder.url(url)
                } else if (METHOD_POST == request.method() && request.body() is FormBody) {
                    //POST请求sign
                    val formBuilder = FormBody.Builder() //重新构建一个FormBody

                    // Only FormBody POSTs are signed; JSON or multipart bodies, and methods other
                    // than GET and POST, pass through with only the headers.
                    val body = request.body() as FormBody
                    // Copies each original field into a fresh builder because a built FormBody
                    // cannot be extended.
                    for (i in 0 until body.size()) {
                        //通过  formBuilder.add("key","value") 新增的键值对便会进行encode
                        formBuilder.add(body.name(i), body.value(i))
                    }

                    formBuilder.add("local", "lollipopMr")

                    // Built only to read back the fields including local; FormBody.value returns
                    // decoded text, so the sign covers decoded values, as queryParameterValues
                    // does in the GET branch.
                    val parameters = formBuilder.build() //先构建好原有的键值对
                    val params = mutableMapOf<String, String>()
                    for (i in 0 until parameters.size()) {
                        val name = parameters.name(i)
                        val value = parameters.value(i)
                        params[name] = value
                    }
                    val sign = getSign(params)
                    formBuilder.add("sign", sign)
                    newBuilder.post(formBuilder.build())
                }
                return chain.proceed(newBuilder.build())
            }
        })

        /**
         * 重set了TypeAdapter的Gson, 替换可能为空的属性字段
         */
        val gson = GsonBuilder()
            .registerTypeAdapter(Int::class.java, object : TypeAdapter<Int>() {
                // Int::class.java is the primitive int class, so only non-null Int fields use
                // this. nextString accepts numbers or numeric strings: "12" gives 12, while "abc",
                // 3.5 or null gives 0.
                override fun read(reader: JsonReader): Int {
                    var result = 0
                    if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return result }
                    try {
                        result = Integer.parseInt(reader.nextString())
                    } catch (e: NumberFormatException) {
                        //不做异常处理，当成0
                    }
                    return result
                }

                override fun write(out: JsonWriter, v: Int?) {
                    out.value(v ?: 0)
                }
            })
            .registerTypeAdapter(Int::class.java, object : TypeAdapter<Int>() {
                // Registered for the same type as the adapter above, and Gson keeps the later
                // registration for a type, so this one is used; it reads the same way.
                override fun read(reader: JsonReader): Int {
                    var result = 0
                    if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return result }
                    try {
                        result = reader.nextString().toInt()
                    } catch (e: NumberFormatException) {
                    }

                    return result
                }

                override fun write(out: JsonWriter, v: Int?) {
                    out.value(v ?: 0)
                }
            })
            .registerTypeAdapter(Double::class.java, object : TypeAdapter<Double>() {
                // Double fields follow the Int rules: "3.5" or 3.5 gives 3.5, and null or "abc"
                // gives 0.0; a boolean or an object makes nextString throw instead.
                override fun read(reader: JsonReader): Double {
                    var result = 0.0
                    if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return result }
                    try {
                        result = reader.nextString().toDouble()
                    } catch (e: NumberFormatException) {
                    }
                    return result
                }

                override fun write(out: JsonWriter, v: Double?) {
                    out.value(v ?: 0.0)
                }
            })
            .registerTypeAdapter(Double::class.java, object : TypeAdapter<Double>() {
                override fun read(reader: JsonReader): Double {
                    var result = 0.0
                    if (reader.peek() == JsonToken.NULL) { reader.nextNull(); return result }
                    try {
                        result = reader.nextString().toDouble()
                    } catch (e: NumberFormatException) {
                    }
                    return result
                }

                override fun write(out: JsonWriter, v: Double?) {
                    out.value(v ?: 0.0)
                }
            })
            .registerTypeHierarchyAdapter(HttpResult::class.java, ResultJsonDeser())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .create()

        val retrofit = Retrofit.Builder()
            .client(builder.build())
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        this.retrofit = retrofit

        this.xRsa = XRsa(App.app.resources.getString(R.string.app_rsa))
    }

    /**
     * 获取sign验证
     * @return sign
     */
    private fun getSign(map: Map<String, String>): String {
        // Example: {local=lollipopMr, b=2, a=1} sorts to a, b, local and yields
        // a=1&b=2&local=lollipopMr, which XRsa then signs.
        var params = ""

        val keys = map.keys.sorted()

        for (key in keys) {
            params += "$key=${map[key]}&"
        }

        //移除最后的&
        if (params.isNotEmpty()) {
            params = params.substring(0, params.length - 1)
        }

        // Line breaks in XRsa's output are removed so the signature is a single-line query or form
        // value.
        return xRsa.sign(params).replace("\n", "")
    }

    companion object {

        /**
         * Must stay above instance: companion properties initialize in order, and HttpMethods()
         * reads BASE_URL, which would still be unset if instance came first.
         */
        val BASE_URL = App.app.resources.getString(R.string.app_service_host) +
                App.app.resources.getString(R.string.app_service_path)
        private const val DEFAULT_TIMEOUT = 10

        val instanceRetrofit: Retrofit
            get() = instance.retrofit

        /**
         * Created eagerly when the companion first loads, so the first access to instanceRetrofit
         * or BASE_URL builds the client and reads the app resources.
         */
        private val instance = HttpMethods()

        // MARK: 网络相关配置

        const val METHOD_GET = "GET"
        const val METHOD_POST = "POST"
    }
}
