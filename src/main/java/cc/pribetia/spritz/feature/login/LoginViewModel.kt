/*
 * Holds the login form input and runs the login request. Email and password edits are copied into
 * _loginUiState, and login reads both from that state when its coroutine starts, then calls
 * apiRepository.login in viewModelScope. On success it saves the response and the email as
 * username before calling onSuccess. The isLoading flag is raised and lowered around each request
 * through a shared in-flight counter.
 */
package cc.pribetia.spritz.feature.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.pribetia.spritz.data.LoginResponse
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.PreferenceRepository
import cc.pribetia.spritz.ui.state.LoginUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    private val _loginUiState = MutableStateFlow(LoginUiState())
    val loginUiState: StateFlow<LoginUiState> get() = _loginUiState

    private var _isLoading: MutableState<Boolean> = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading

    private var _error: MutableState<String?> = mutableStateOf<String?>(null)
    val error: State<String?> = _error

    fun onEmailChanged(email: String) {
        _loginUiState.value = _loginUiState.value.copy(email = email)
    }

    fun onPasswordChanged(password: String) {
        _loginUiState.value = _loginUiState.value.copy(password = password)
    }

    /**
     * Both callbacks run inside the coroutine; onError gets the exception message, or an empty
     * string when the exception has none.
     */
    fun login(onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            triggerLoading(1)
            val email = loginUiState.value.email
            val password = loginUiState.value.password

            val apiResponse: Result<LoginResponse> = apiRepository.login(email, password)

            apiResponse
                .onSuccess { loginResponse ->
                    preferenceRepository.saveLoginResponse(loginResponse)
                    preferenceRepository.saveUsername(email)

                    println("SUCCESS LOGIN !!!")
                    onSuccess()
                }
                .onFailure { exception ->
                    onError(exception.message ?: "")
                }

            // Runs after whichever branch handled the Result, so a failed request also brings the
            // counter back down.
            triggerLoading(-1)
        }
    }

    // Counts the requests in flight, +1 before and -1 after each; loading shows while any runs.
    private var requestsInFlight = 0
    private fun triggerLoading(step: Int) {
        requestsInFlight += step
        // Example: two overlapping logins take the count to 1 then 2; when one finishes it drops
        // to 1 and loading stays true.
        this._isLoading.value = requestsInFlight > 0
    }

}
