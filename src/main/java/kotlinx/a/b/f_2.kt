package kotlinx.a.b

/**
 * Source-only marker for types.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
annotation class f_2
