/*
 * Builds "Hello, <platform name>!", with the platform fetched once at construction.
 */
package cc.pribetia.spritz

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
