package app.api

// CUT in the VIP branch only (issue 11): the network layer's version of this file replaces it.
// import app.util.chooseByFlag
// import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiFactory {
    /**
     * Each call builds a fresh OkHttpClient and Retrofit; the returned proxy implements the given
     * interface, so callers cast it to that interface.
     */
    fun createService(service: Class<*>, baseUrl: String): Any {
        val okClientBuilder = OkHttpClient.Builder()
        okClientBuilder.connectTimeout(30, TimeUnit.MILLISECONDS)
        okClientBuilder.readTimeout(30, TimeUnit.MILLISECONDS)
        // Application interceptors run in the order added. Stetho is a network interceptor, so it
        // sees each request after these three have run.
        okClientBuilder.writeTimeout(30, TimeUnit.MILLISECONDS)
            // .addInterceptor(SearchLogInterceptor())
            // .addInterceptor(CommonParamsInterceptor())
            // .addInterceptor(DecryptResponseInterceptor())
            // .addNetworkInterceptor(StethoInterceptor())

        // Only the scalars converter is registered here.
        val adapter = Retrofit.Builder()
            .client(okClientBuilder.build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()


        return adapter.create(service)
    }

    /*
    fun createUploadApi() = createService(
        TextbookFeedbackApi::class.java,
        chooseByFlag("http://files.example/", "https://api.example/")
    ) as TextbookFeedbackApi

    fun createVipApi() = createService(
        InviteApi::class.java,
        chooseByFlag("https://members.example", "https://api.example/")
    ) as InviteApi
    */
}
