package com.weltelor.x.network.converter

import okhttp3.MediaType

/**
 * Holds the media type and the bytes of a request body
 */
public class RequestPayload {
    /**
     * Passed as the media type argument of RequestBody.create.
     */
    public var body: MediaType? = null
    public var bytes: ByteArray? = null
}
