/*
 * Sends the share-link request on the io scheduler and publishes its outcome through shareResult:
 * Success with the ShareLocationItem, or Error with the text to show.
 */
package app.resources.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.resources.network.ApiResult
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.models.ShareLocationItem
import io.reactivex.schedulers.Schedulers

class MainViewModel : ViewModel() {

    private val apiService = VTSApplication.appComponent.apiService
    /**
     * Written only here; screens observe the read-only shareResult.
     */
    private val shareData = MutableLiveData<ApiResult<ShareLocationItem>>()
    val shareResult: LiveData<ApiResult<ShareLocationItem>> = shareData

    fun createShareLink(
        vehicleId: String, mobileNumber: String, email: String, minutes: Int, validityType: Int,
        validFrom: String, validTo: String
    ) {
        apiService.createShareLink(
            "createShareLink", vehicleId, mobileNumber, email, minutes, validityType, validFrom, validTo
        )
            .subscribeOn(Schedulers.io())
            .subscribe({
                val data: ShareLocationItem? = it.data
                // postValue is used because this callback runs on an io thread. A null data
                // becomes Error with the message, or empty text when the message is null too.
                shareData.postValue(if (data != null) ApiResult.Success(data) else ApiResult.Error(it.message.orEmpty()))
            }, {
                // For network or parsing failures the exception's message is shown, or its
                // toString when there is none.
                shareData.postValue(ApiResult.Error(it.message ?: it.toString()))
            })
    }
}
