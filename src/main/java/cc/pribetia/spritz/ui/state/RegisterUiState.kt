/*
 * Immutable registration form state holding email, name and password; updates require copy().
 */
package cc.pribetia.spritz.ui.state

data class RegisterUiState(
    val email: String = "",
    val name: String = "",
    val password: String = ""
)
