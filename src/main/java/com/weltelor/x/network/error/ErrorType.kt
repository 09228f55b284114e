package com.weltelor.x.network.error

/**
 * What kind of failure an [ApiException] stands for: the server's own error code, or one of the
 * ways the request failed before a usable answer came back.
 */
enum class ErrorType {
    /** The server answered with an error body: its code and message are in errorResponse. */
    API_BUSINESS_ERROR,
    /** An HTTP error status without a readable error body. */
    HTTP_ERROR,
    /** No connection: unknown host, refused, reset. */
    NETWORK_ERROR,
    TIMEOUT_ERROR,
    /** The answer could not be parsed. */
    PARSE_ERROR,
    UNKNOWN_ERROR
}
