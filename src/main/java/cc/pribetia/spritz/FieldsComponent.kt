/*
 * Fields screen component that forwards all ComponentContext members to its argument.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class FieldsComponent (componentContext: ComponentContext) :
    ComponentContext by componentContext {



}
