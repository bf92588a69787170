/*
 * Refreshes the session through the API repository with the stored refresh token, saves the
 * returned response in preferences and reports the outcome through the caller's success or error
 * callback. The work runs in viewModelScope, so it is cancelled when this view model is cleared.
 */
package cc.pribetia.spritz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.pribetia.spritz.data.RefreshResponse
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import kotlinx.coroutines.launch

class RootViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    fun refresh(
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {

        viewModelScope.launch {
            try {
                // A missing stored token is still sent, as an empty string, rather than skipping
                // the request.
                val result = apiRepository.refresh(preferenceRepository.getRefreshToken() ?: "")
                result.onSuccess {
                    preferenceRepository.saveRefreshResponse(it)
                    println("SUCCESS REFRESH !!!")
                    onSuccess()
                }
                result.onFailure {
                    onError(it.message ?: "Unknown error")
                }

            } catch (e: Exception) {
                // Exceptions thrown outside the returned Result land here and are reported with
                // their own message prefix.
                println("Refresh failed: $e")
                onError("Refresh exception: $e")
            }
        }
    }
}
