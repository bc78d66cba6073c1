package app.selranix

import okhttp3.ResponseBody
import retrofit2.http.GET

/**
 * Service for the tariffs text file; its path has no leading slash.
 */
interface TariffsFileService {

    @GET("speedtest/misc_vfst_tariffs.txt")
    suspend fun fetchTariffs(): ResponseBody
}
