/*
 * Builds the shared OkHttp client and the Retrofit instances that API interfaces are created from.
 * getHttpClientBuilder configures a builder once, with a disk cache, timeouts, certificate pins on
 * the production hosts and the header and gzip interceptors. getHttpClient then builds a single
 * client from that builder, and both methods are synchronized and memoised. ServiceFactory is the
 * entry point for callers: it pairs that client with either the JSON-capable converter stack or
 * the protobuf stack for a given base URL. Because the builder is cached, pinning follows
 * EnvironmentConfig as it stood at the first call, and a later environment change does not alter
 * it.
 */
package com.weltelor.x.network

import android.content.Context
import com.google.protobuf.ExtensionRegistryLite
import com.weltelor.x.network.adapter.ErrorHandlingCallAdapterFactory
import com.weltelor.x.network.adapter.LiveDataCallAdapterFactory
import com.weltelor.x.network.converter.NoBodyConverterFactory
import com.weltelor.x.network.converter.PayloadConverterFactory
import com.weltelor.x.network.interceptor.GzipInterceptor
import com.weltelor.x.network.interceptor.HeaderInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.protobuf.ProtoConverterFactory

object NetworkClientFactory {

    private val loggingEnabled = false

    private var cachedHttpClientBuilder: OkHttpClient.Builder? = null
    /**
     * The cache is 1024 × 1024 × 100 = 104,857,600 bytes, kept in the okhttpcache subdirectory of
     * the app cache dir.
     */
    private var cacheSize = 1024 * 1024 * 100L
    private var httpClient: OkHttpClient? = null

    @Synchronized
    fun getHttpClientBuilder(context: Context): OkHttpClient.Builder {
        if (cachedHttpClientBuilder == null) {
            val cacheDirectory = File(context.cacheDir, "okhttpcache")
            val cache = Cache(cacheDirectory, cacheSize)
            val httpClientBuilder = OkHttpClient.Builder()
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS)
            httpClientBuilder.cache(cache)

            val sha1Pins = arrayOf("sha1/1S4TwavjSdrotJWU73w4Q2BkZr0=", "sha1/IQ8siffEzV0bgl441sZZO6aTda4=")
            // Pins are added only for the account and core hosts, and only when the production
            // domain is selected.
            if (EnvironmentConfig.isOnlineHost()) {
                val accountHostName = EnvironmentConfig.getAccountUrl().replace("https://", "")
                val coreHostName = EnvironmentConfig.getCoreUrl().replace("https://", "")
                httpClientBuilder.certificatePinner(
                    CertificatePinner.Builder().add(accountHostName, *sha1Pins).add(coreHostName, *sha1Pins).build()
                )
            }

            // Interceptors run in the order they are added, so the logger, when present, sees each
            // request after the header and gzip interceptors have changed it.
            httpClientBuilder.addInterceptor(HeaderInterceptor())
            httpClientBuilder.addInterceptor(GzipInterceptor())
            if (loggingEnabled) {
                val loggingInterceptor = HttpLoggingInterceptor(HttpLogForwarder)
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                httpClientBuilder.addInterceptor(loggingInterceptor)
            }
            cachedHttpClientBuilder = httpClientBuilder
        }
        // The cached builder itself is returned, so a caller's changes to it reach getHttpClient
        // only if the client has not been built yet.
        return cachedHttpClientBuilder!!
    }

    /**
     * Unlike getHttpClientBuilder, this fresh builder has only the timeouts, with no cache, pins
     * or interceptors.
     */
    fun newHttpClientBuilder(): OkHttpClient.Builder {
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS)
        return httpClientBuilder
    }

    private fun commonRetrofitBuilder(baseUrl: String): Retrofit.Builder {
        val builder = Retrofit.Builder()
        // Retrofit tries converter factories in the order added, so the no-body and payload
        // converters get the first chance before Gson. Call adapters are likewise tried
        // error-handling first, then LiveData.
        builder.baseUrl(baseUrl)
            .addConverterFactory(NoBodyConverterFactory.create())
            .addConverterFactory(PayloadConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(JsonCodec.create()))
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory.create())

        return builder
    }

    private fun protoRetrofitBuilder(baseUrl: String): Retrofit.Builder {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
            .addConverterFactory(ProtoConverterFactory.createWithRegistry(ExtensionRegistryLite.getEmptyRegistry()))
            .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create())

        return builder
    }

    @Synchronized
    fun getHttpClient(context: Context): OkHttpClient {
        if (httpClient == null) {
            httpClient = getHttpClientBuilder(context).build()
        }
        return httpClient!!
    }

    private fun buildCommonRetrofit(httpClient: OkHttpClient, baseUrl: String): Retrofit {
        return commonRetrofitBuilder(baseUrl).client(httpClient).build()
    }

    private fun buildProtoRetrofit(httpClient: OkHttpClient, baseUrl: String): Retrofit {
        return protoRetrofitBuilder(baseUrl).client(httpClient).build()
    }

    /**
     * Routes HttpLoggingInterceptor output to NetworkLogger at info level; the forwarder is
     * attached only when loggingEnabled is true.
     */
    private object HttpLogForwarder : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            com.weltelor.x.network.NetworkLogger.info(message)
        }
    }

    class ServiceFactory(context: Context) {
        /**
         * Keeping the application context means a factory created from an Activity does not hold
         * that Activity.
         */
        private val appContext = context.applicationContext

        private fun commonRetrofit(baseUrl: String): Retrofit {
            return buildCommonRetrofit(NetworkClientFactory.getHttpClient(appContext), baseUrl)
        }

        private fun protoRetrofit(baseUrl: String): Retrofit {
            return buildProtoRetrofit(NetworkClientFactory.getHttpClient(appContext), baseUrl)
        }

        fun <T> createService(service: Class<T>, baseUrl: String): T {
            // A new Retrofit is built on each call, but all of them share the one memoised
            // OkHttpClient, and with it its cache, connection pool and interceptors.
            return commonRetrofit(baseUrl).create(service)
        }

        /**
         * A service of the core API, the host most services talk to.
         */
        fun <T> create(service: Class<T>): T {
            return createService(service, EnvironmentConfig.getCoreUrl())
        }

        fun <T> createProtoService(service: Class<T>, baseUrl: String): T {
            return protoRetrofit(baseUrl).create(service)
        }
    }
}
