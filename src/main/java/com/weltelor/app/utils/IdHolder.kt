/*
 * Wraps one string id in a holder whose id cannot be reassigned.
 */
package com.weltelor.app.utils

class IdHolder(val id: String)
