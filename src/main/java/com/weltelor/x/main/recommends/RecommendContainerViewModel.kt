package com.weltelor.x.main.recommends

/** The recommend container's view model, shared with its pages, under the name the pages fetch it by. */
typealias RecommendContainerViewModel = RecommendViewModel
