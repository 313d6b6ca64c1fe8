package app.resources.network

import app.resources.api.ApiResponse
import com.taltator.flitrack.vts.widgets.BaseActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observes one server call for a screen: closes the progress the screen opened for it, hands a
 * successful answer to onResponse and shows the error otherwise.
 */
abstract class ApiCallback<T>(private val activity: BaseActivity) : Observer<T> {

    abstract fun onResponse(response: T)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T & Any) {
        activity.hideProgress()
        if (t is ApiResponse<*> && t.data == null) {
            activity.showMessage(t.message.orEmpty())
        } else {
            onResponse(t)
        }
    }

    override fun onError(e: Throwable) {
        activity.hideProgress()
        activity.showMessage(e.message ?: e.toString())
    }

    override fun onComplete() {}
}
