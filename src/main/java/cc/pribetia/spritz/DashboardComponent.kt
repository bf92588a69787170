/*
 * Dashboard component whose whole ComponentContext behaviour comes from the wrapped context.
 */
package cc.pribetia.spritz

import com.arkivanov.decompose.ComponentContext

class DashboardComponent(componentContext: ComponentContext) :
    ComponentContext by componentContext {
}
