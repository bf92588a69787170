/*
 * Holds the registration form and submits it. Each on...Changed handler replaces the form state
 * with a copy that changes one field. register reads that state once, sends it through the
 * repository in viewModelScope, then calls the caller's success or error callback. A count of
 * running requests drives the loading flag, raised before the call and lowered after the callbacks
 * have run.
 */
package cc.pribetia.spritz.feature.register

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.ui.state.RegisterUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RegisterViewModel(private val apiRepository: ApiRepository) : ViewModel() {

	private val _registerUiState = MutableStateFlow(RegisterUiState())
	val registerUiState: StateFlow<RegisterUiState> = _registerUiState

	private val _isLoading: MutableState<Boolean> = mutableStateOf(false)
	val isLoading : State<Boolean> = _isLoading

	// 處理輸入變更的函數
	fun onEmailChanged(email: String) {
		// Assigning a new copy instead of mutating the old value lets the StateFlow emit, because
		// it skips values equal to the current one.
		_registerUiState.value = _registerUiState.value.copy(email = email)
	}

	fun onNameChanged(name: String) {
		_registerUiState.value = _registerUiState.value.copy(name = name)
	}

	fun onPasswordChanged(password: String) {
		_registerUiState.value = _registerUiState.value.copy(password = password)
	}

	fun register(onSuccess: () -> Unit, onError : (error : String)-> Unit) {
		viewModelScope.launch {
			triggerLoading(1)
			//注册
			val state = _registerUiState.value
			val result = apiRepository.register(
				state.email,
				state.name,
				state.password
			)

			//判斷成功失敗
			if(result.isSuccess){
				onSuccess()
			}

			// A failure whose exception has no message reaches onError as an empty string.
			result.exceptionOrNull()?.let {
				onError(it.message ?: "")
			}

			triggerLoading(-1)
		}

	}

	/**
	 * Counts the requests in flight: register adds 1 before its request and -1 after it, and the
	 * flag shows while any is running.
	 */
	private var requestsInFlight = 0
	private fun triggerLoading(step: Int){
		requestsInFlight += step
		_isLoading.value = requestsInFlight > 0
	}
}
