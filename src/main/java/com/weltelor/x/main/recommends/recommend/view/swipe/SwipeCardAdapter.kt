package com.weltelor.x.main.recommends.recommend.view.swipe

import android.view.View
import com.weltelor.x.main.fragment.recommend.suggests.view.swipe.CardAdapter

/** A card adapter told in the recommend page's terms: a card layout and a bind of one card view. */
abstract class SwipeCardAdapter : CardAdapter() {

    abstract override fun getCount(): Int

    abstract fun bindView(view: View, position: Int)

    abstract override fun getItem(position: Int): Any?

    abstract fun getLayoutId(): Int

    override fun getCardLayout(): Int = getLayoutId()

    override fun bindCard(card: View, position: Int) = bindView(card, position)
}
