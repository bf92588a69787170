/*
 * Menu component that turns each MenuItem into a call to one parent-supplied navigation callback,
 * so the menu keeps no routing state itself.
 */
package cc.pribetia.spritz

import cc.pribetia.spritz.data.MenuItem
import com.arkivanov.decompose.ComponentContext

class MenuComponent(
    componentContext: ComponentContext,
    val onNavigateDashboard: () -> Unit,
    val onNavigateConsumption: () -> Unit,
    val onNavigateFields: () -> Unit,
    val onNavigateLca: () -> Unit,
    val onNavigateData: () -> Unit,
    val onNavigateAddAutomation: () -> Unit,
    val onLogout: () -> Unit
) : ComponentContext by componentContext {

    /**
     * Every branch calls exactly one callback and returns nothing. Logout is handled like any
     * other item. A new MenuItem value needs both a branch here and a matching constructor
     * callback.
     */
    fun onClickMenuItem(menuItem: MenuItem) {
        when (menuItem) {
            MenuItem.DASHBOARD -> onNavigateDashboard()
            MenuItem.FIELDS -> onNavigateFields()
            MenuItem.CONSUMPTION -> onNavigateConsumption()
            // LCA is routed through onNavigateLca.
            MenuItem.LCA -> onNavigateLca()
            MenuItem.DATA -> onNavigateData()
            MenuItem.ADD_AUTOMATION -> onNavigateAddAutomation()
            MenuItem.LOGOUT -> onLogout()
        }
    }


}
