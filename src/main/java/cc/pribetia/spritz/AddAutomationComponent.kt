/*
 * Forwards every ComponentContext member to the given context, adding no behaviour.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class AddAutomationComponent(componentContext: ComponentContext) :
    ComponentContext by componentContext {



}
