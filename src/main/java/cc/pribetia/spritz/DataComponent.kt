/*
 * Data screen component with no own state, delegating ComponentContext to the argument.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class DataComponent(componentContext: ComponentContext) :
    ComponentContext by componentContext {



}
