package com.weltelor.x.vip

/** The matchmaker purchase page lives in com.weltelor.vip; callers of this package reach it here. */
typealias MVipBuyAct = com.weltelor.vip.MVipBuyAct
