package me.typepool

/**
 * Pairs a registered item class with the binder and linker used for items of that class.
 */
data class Type<T>(
    val clazz: Class<out T>,
    val binder: ItemBinder<T, *>,
    val linker: ItemLinker<T>
)
