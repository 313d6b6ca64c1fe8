/*
 * Declares the tracking server's calls as Retrofit GET requests to the one webservice path, each
 * returning an RxJava Observable of ApiResponse. AppComponent builds the implementation with a
 * Gson converter and the RxJava2 adapter. The action value tells the server which call is meant.
 */
package app.resources.api

import com.taltator.flitrack.vts.models.LiveTrackingItem
import com.taltator.flitrack.vts.models.ShareLocationItem
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The tracking server's calls; null query values are left out of the request. */
interface ApiService {

    /**
     * Every filter and the paging values are strings, so startIndex and limit are passed as text.
     */
    @GET("webservice")
    fun getLiveData(
        @Query("action") action: String,
        @Query("userId") userId: String,
        @Query("vehicleId") vehicleId: String?,
        @Query("vehicleStatus") vehicleStatus: String?,
        @Query("vehicleType") vehicleType: String?,
        @Query("branchId") branchId: String?,
        @Query("companyId") companyId: String?,
        @Query("search") search: String?,
        @Query("sortBy") sortBy: String?,
        @Query("startIndex") startIndex: String?,
        @Query("limit") limit: String?
    ): Observable<ApiResponse<ArrayList<LiveTrackingItem>>>

    /**
     * minutes and validityType go out as decimal text; the Share Location tests see 45 sent as
     * "45".
     */
    @GET("webservice")
    fun createShareLink(
        @Query("action") action: String,
        @Query("vehicleId") vehicleId: String,
        @Query("mobileNumber") mobileNumber: String,
        @Query("email") email: String,
        @Query("minutes") minutes: Int,
        @Query("validityType") validityType: Int,
        @Query("validFrom") validFrom: String,
        @Query("validTo") validTo: String
    ): Observable<ApiResponse<ShareLocationItem>>
}
