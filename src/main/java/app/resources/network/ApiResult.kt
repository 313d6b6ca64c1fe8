package app.resources.network

sealed class ApiResult<T> {
    class Success<T>(val data: T) : ApiResult<T>()

    /** data is the message to show. */
    class Error<T>(val data: String) : ApiResult<T>()
}
