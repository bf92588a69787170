/*
 * Login component exposing parent-supplied callbacks; register navigation defaults to a no-op
 * lambda.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class LoginComponent(
    componentContext: ComponentContext,
    val onLogin:()->Unit,
    val onNavigateToRegister: () -> Unit = {},
) :
    ComponentContext by componentContext
