package com.weltelor.x.main.fragment.recommend.suggests.view.swipe

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.View

/**
 * The data behind a [NewSwipeCardGroup]: how many cards, the item at a position, the card layout,
 * and how a card view shows an item. Observers hear of every [notifyDataSetChanged].
 */
abstract class CardAdapter {

    private val observable = DataSetObservable()

    abstract fun getCount(): Int

    abstract fun getItem(position: Int): Any?

    abstract fun getCardLayout(): Int

    abstract fun bindCard(card: View, position: Int)

    fun registerDataSetObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun notifyDataSetChanged() {
        observable.notifyChanged()
    }
}
