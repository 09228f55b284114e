package com.weltelor.x.main

/** The main screen's activity-wide view model, under the name the tab pages fetch it by. */
typealias MainVM = MainViewModel
