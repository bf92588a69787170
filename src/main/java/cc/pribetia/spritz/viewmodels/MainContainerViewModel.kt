package cc.pribetia.spritz.viewmodels

import androidx.lifecycle.ViewModel
import cc.pribetia.spritz.repository.PreferenceRepository

/**
 * Backs the main container's side menu: the signed-in user's name and logout.
 */
class MainContainerViewModel(
    private val preferenceRepository: PreferenceRepository
) : ViewModel() {

    fun getUsername(): String? = preferenceRepository.getUsername()

    /**
     * Clears the stored tokens, user and filters, then calls onDone.
     */
    fun logout(onDone: () -> Unit) {
        preferenceRepository.logout()
        onDone()
    }
}
