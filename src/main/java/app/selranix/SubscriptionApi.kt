package app.selranix

import com.ixvoza.selranix.MintRequest
import com.ixvoza.selranix.MintResponse
import com.ixvoza.selranix.SubscriptionDetails
import com.ixvoza.selranix.TariffPlan
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SubscriptionApi {

    /**
     * Both subscription paths must keep the prefix MintCookieJar checks, or the session cookies
     * are not sent. The timestamp defaults to the wall clock in milliseconds since the epoch,
     * read at call time.
     */
    @GET("api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/{msisdn}/tariff-plan")
    @Headers("Accept: application/json", "Content-Type: application/json", "Referer: https://www.carrier.example/api", "x-vf-target-auth-system: M", "x-client-application: CLIENT_APP_ID")
    suspend fun getTariffPlan(
        @Header("x-vf-api") timestamp: Long = System.currentTimeMillis(),
        @Path("msisdn") msisdn: String,
        @Query("marketCode") marketCode: String,
    ): TariffPlan

    /**
     * The headers are the same as for tariff-plan, except that no Content-Type is declared.
     */
    @GET("api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/{msisdn}/subscriber-details")
    @Headers("Accept: application/json", "Referer: https://www.carrier.example/api", "x-vf-target-auth-system: M", "x-client-application: CLIENT_APP_ID")
    suspend fun getSubscriberDetails(
        @Header("x-vf-api") timestamp: Long = System.currentTimeMillis(),
        @Path("msisdn") msisdn: String,
    ): SubscriptionDetails

    /**
     * The cookie jar keeps cookies only from this call's response, so it must run before either
     * subscription call. By default a fresh MintRequest is built with its no-argument
     * constructor.
     */
    @POST("mint/session/start")
    suspend fun startMintSession(@Body request: MintRequest = MintRequest()): MintResponse
}
