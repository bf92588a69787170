/*
 * Platform abstraction whose only member is a human-readable name.
 */
package cc.pribetia.spritz

interface Platform {
    val name: String
}
