/*
 * Declares the locally kept session and selection state: tokens from login and refresh, user
 * details, and the chosen field, dates and filter. Each getter is nullable, so an absent value
 * reads as null.
 */
package cc.pribetia.spritz.repository

import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.data.RefreshResponse

interface PreferenceRepository {
    fun saveLoginResponse(loginResponse: LoginResponse)
    fun saveRefreshResponse(refreshResponse: RefreshResponse)
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun saveUsername(string: String)

    fun getUsername(): String?
    fun getEmail(): String?
    fun getCompanyName(): String?
    fun saveSelectedField(id: Int?)
    fun getSelectedField(): Int?
    fun saveStartDate(value: Long?)
    fun getStartDate(): Long?
    fun saveEndDate(value: Long?)
    fun getEndDate(): Long?
    fun logout()
    fun getFullName(): String?

    fun getSelectedFilter(): String?
    fun saveSelectedFilter(value: String?)

    fun getSelectedDate(): Long?
    fun saveSelectedDate(value: Long?)
}
