/*
 * Holds a private reified helper that asks a ServiceFactory for an instance of T's class.
 */
package reified

import com.weltelor.x.network.ServiceFactory

object TypeHelper {
    private inline fun <reified T : Any> resolve(factory: ServiceFactory): T {
        return factory.create(T::class.java)
    }
}
