/*
 * Keeps the current URL and tokens in the private preference file spritz_prefs, the same file
 * PreferenceRepositoryImpl uses, so keys written here are seen there.
 */
package cc.pribetia.spritz.platform

import android.content.Context
import androidx.core.content.edit

import cc.pribetia.spritz.SpritzApplication

class PlatformNavigation {
    private val prefs = SpritzApplication.appContext
        .getSharedPreferences("spritz_prefs", Context.MODE_PRIVATE)

    fun updateUrl(path: String) {
        prefs.edit { putString("currentUrl", path) }
    }

    /**
     * Falls back to /dashboard when no URL is stored, such as after the shared file is cleared.
     */
    val currentUrl: String get() = prefs.getString("currentUrl", "/dashboard") ?: "/dashboard"

    // No hash changes on Android; the callback is never invoked.
    fun addHashChangeListener(callback: () -> Unit) {}

    fun hasAccessToken(): Boolean = prefs.getString("accessToken", null) != null

    fun saveAccessToken(value: String) = prefs.edit { putString("accessToken", value) }
    /**
     * Reads as an empty string, not null, when no refresh token is stored.
     */
    val refreshToken: String get() = prefs.getString("refreshToken", "") ?: ""

    fun saveRefreshToken(value: String) = prefs.edit { putString("refreshToken", value) }

    fun clearDates() {
        prefs.edit {
            remove("startDate")
            remove("endDate")
        }
    }
}
