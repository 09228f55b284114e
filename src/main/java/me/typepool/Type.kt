/*
 * Bundles an item class with the binder and linker used for it.
 */
package me.typepool

import me.drakeet.multitype.ItemViewBinder as ItemBinder
import me.drakeet.multitype.Linker as ItemLinker

data class Type<T>(
    val clazz: Class<out T>,
    val binder: ItemBinder<T, *>,
    val linker: ItemLinker<T>
)
