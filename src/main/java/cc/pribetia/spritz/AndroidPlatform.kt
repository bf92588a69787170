/*
 * Android implementation of Platform, naming itself by SDK level, e.g. "Android 34".
 */
package cc.pribetia.spritz

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
}
