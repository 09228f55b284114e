package com.weltelor.x.network.api.body

import androidx.annotation.Keep

/**
 * The body of PUT /v1/activate: the account is the one the request's headers name, so the body
 * carries nothing.
 */
@Keep
class ActivateReq
