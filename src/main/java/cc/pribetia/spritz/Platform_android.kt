/*
 * Android bindings: isAndroid is fixed true, and getPlatform builds a new AndroidPlatform on each
 * call.
 */
package cc.pribetia.spritz

val isAndroid: Boolean = true
fun getPlatform(): Platform = AndroidPlatform()
