/*
 * Registration component carrying callbacks for successful registration and for switching back to
 * login.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class RegisterComponent(
    componentContext: ComponentContext,
    val onRegistered: () -> Unit,
    val onNavigateToLogin: () -> Unit,
) : ComponentContext by componentContext
