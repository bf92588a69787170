/*
 * Stores tokens, user details and screen selections in the private SharedPreferences file
 * spritz_prefs, writing each change through the androidx edit extension. Every value, numbers
 * included, is kept as a string and parsed on read, so an absent or unparsable entry reads as
 * null.
 */
package cc.pribetia.spritz.repository

import android.content.Context
import androidx.core.content.edit

import cc.pribetia.spritz.SpritzApplication
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshResponse

class PreferenceRepositoryImpl : PreferenceRepository {
    private val prefs = SpritzApplication.appContext
        .getSharedPreferences("spritz_prefs", Context.MODE_PRIVATE)

    /**
     * Both tokens are written in one edit, so they are applied together.
     */
    override fun saveLoginResponse(loginResponse: LoginResponse) {
        prefs.edit {
            putString("accessToken", loginResponse.access)
            putString("refreshToken", loginResponse.refresh)
        }
    }

    override fun saveRefreshResponse(refreshResponse: RefreshResponse) {
        prefs.edit {
            putString("accessToken", refreshResponse.access)
            putString("refreshToken", refreshResponse.refresh)
        }
    }

    override fun getAccessToken(): String? = prefs.getString("accessToken", null)

    override fun getRefreshToken(): String? = prefs.getString("refreshToken", null)

    override fun saveUsername(string: String) {
        prefs.edit {
            putString("username", string)
        }
    }

    override fun getUsername(): String? = prefs.getString("username", null)

    override fun getEmail(): String? = prefs.getString("email", null)

    override fun getCompanyName(): String? = prefs.getString("companyName", null)

    /**
     * A null id is stored as the text "null", which getSelectedField reads back as null through
     * toIntOrNull. An id of 7 is stored as "7" and read back as 7.
     */
    override fun saveSelectedField(id: Int?) {
        prefs.edit {
            putString("selectedField", id.toString())
        }
    }

    override fun getSelectedField(): Int? = prefs.getString("selectedField", null)?.toIntOrNull()

    override fun getStartDate(): Long? = prefs.getString("startDate", null)?.toLongOrNull()

    override fun getEndDate(): Long? = prefs.getString("endDate", null)?.toLongOrNull()

    /**
     * Works as saveSelectedField does: null becomes "null" and reads back as null. saveEndDate
     * works the same way.
     */
    override fun saveStartDate(value: Long?) {
        prefs.edit {
            putString("startDate", value.toString())
        }
    }

    override fun saveEndDate(value: Long?) {
        prefs.edit {
            putString("endDate", value.toString())
        }
    }

    /**
     * Clears every key in the file, not only the tokens. This resets the selections and
     * PlatformNavigation's currentUrl too.
     */
    override fun logout() {
        prefs.edit {
            clear()
        }
    }

    override fun getFullName(): String? = prefs.getString("fullName", null)


    override fun getSelectedFilter(): String? = prefs.getString("selectedFilter", null)

    /**
     * Unlike the field and date setters, null here removes the key instead of storing text.
     */
    override fun saveSelectedFilter(value: String?) {
        if (value != null) prefs.edit { putString("selectedFilter", value) }
        else prefs.edit { remove("selectedFilter") }
    }

    override fun getSelectedDate(): Long? = prefs.getString("selectedDate", null)?.toLongOrNull()

    override fun saveSelectedDate(value: Long?) {
        if (value != null) prefs.edit { putString("selectedDate", value.toString()) }
        else prefs.edit { remove("selectedDate") }
    }
}
