package com.weltelor.x.testing

import stubs.backend.MoneyBackend

/** The wallet, gift, receipt and greeting endpoints: the money area of the one stand-in backend. */
object Money {
    /** Points the app at the stand-in and logs in a user by phone; returns the money area and the user's id. */
    fun connect(phone: String): Pair<MoneyBackend, Long> {
        val server = Backend.connect()
        return server.money() to Backend.login(phone)
    }
}
