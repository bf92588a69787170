package cc.pribetia.spritz.ui.state

/**
 * Data class representing the UI state for the login screen.
 *
 * @property email User's email address for login
 * @property password User's password for authentication
 */
data class LoginUiState(
    var email: String = "",
    var password: String = "",
)
