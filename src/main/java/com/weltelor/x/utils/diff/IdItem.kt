package com.weltelor.x.utils.diff

// Item that DiffCallback treats as the same entry when the ids match
open class IdItem(_id: String) {
    /**
     * Mutable, so changing it changes which entries DiffCallback matches.
     */
    var itemId = _id
}
