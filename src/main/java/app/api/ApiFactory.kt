package app.api

import util.chooseByFlag
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiFactory {
    /**
     * Each call builds a fresh OkHttpClient and Retrofit; the returned proxy implements the given
     * interface.
     */
    fun <T> createService(service: Class<T>, baseUrl: String): T {
        val okClientBuilder = OkHttpClient.Builder()
        okClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okClientBuilder.readTimeout(30, TimeUnit.SECONDS)
        // Application interceptors run in the order added. Stetho is a network interceptor, so it
        // sees each request after these four have run; the first one sends it to the server
        // setting, so the others see the host the request goes to.
        okClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                chain.proceed(request.newBuilder().url(redirect(request.url.toString())).build())
            })
            .addInterceptor(SearchLogInterceptor())
            .addInterceptor(CommonParamsInterceptor())
            .addInterceptor(DecryptResponseInterceptor())
            .addNetworkInterceptor(StethoInterceptor())

        // Plain strings go through the scalars converter, JSON models through Gson.
        val adapter = Retrofit.Builder()
            .client(okClientBuilder.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()


        return adapter.create(service)
    }

    fun <T> create(service: Class<T>, baseUrl: String): T = createService(service, baseUrl)

    /**
     * The one setting that points the app's servers elsewhere: the system property
     * "app.server" (e.g. "http://127.0.0.1:8080"). When set, every request keeps its path and
     * query but goes to that scheme, host and port; the hosts in the code stay as written.
     */
    @JvmStatic
    fun redirect(url: String): String {
        val server = System.getProperty("app.server")?.takeIf { it.isNotEmpty() } ?: return url
        val target = server.toHttpUrl()
        return url.toHttpUrl().newBuilder()
            .scheme(target.scheme).host(target.host).port(target.port).build().toString()
    }

    fun createUploadApi() = createService(
        TextbookFeedbackApi::class.java,
        chooseByFlag("http://files.example/", "https://api.example/")
    )

    fun createVipApi() = createService(
        InviteApi::class.java,
        chooseByFlag("https://members.example", "https://api.example/")
    )
}
