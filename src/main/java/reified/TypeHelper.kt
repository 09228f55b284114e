package reified

object TypeHelper {
    private inline fun <reified T : Any> resolve(factory: ServiceFactory): T {
        return factory.create(T::class.java)
    }
}
