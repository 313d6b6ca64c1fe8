package app.resources.api

/** The tracking server's answer: data on success; on failure no data and the message to show. */
data class ApiResponse<T>(val message: String?, val data: T)
