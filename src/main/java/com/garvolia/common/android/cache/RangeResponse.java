package com.garvolia.common.android.cache;

import okio.Source;

/**
 * Positions are inclusive byte offsets. When the total length is known, the content length is
 * getLimit() - getPosition() + 1.
 */
public interface RangeResponse {
    String getContentType();

    /**
     * @return position of this range
     */
    long getPosition();

    /**
     * @return last valid position in this range
     */
    long getLimit();

    /**
     * Length of this range response
     */
    long getContentLength();

    /**
     * Length of the underlying resource
     */
    long getTotalLength();

    /**
     * Contains range data only, not the response headers
     */
    Source getBody();
}
