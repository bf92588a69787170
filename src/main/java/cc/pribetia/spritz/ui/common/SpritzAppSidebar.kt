/*
 * Wraps SpritzSideMenu with the app's main menu list, passing through the platform flag, the
 * collapse state, the username and the callbacks for navigation, collapsing and logout.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.runtime.Composable
import cc.pribetia.spritz.data.MenuItem

@Composable
fun SpritzAppSidebar(
    isWeb: Boolean,
    isCollapsed: Boolean,
    onToggleCollapse: () -> Unit,
    onItemNavigation: (MenuItem) -> Unit,
    onLogout: () -> Unit,
    menuItem: MenuItem,
    username: String? = null
) {
    // menuItems is always MenuItem.mainMenuItemList, so callers cannot supply another list. Logout
    // and item clicks are wrapped in lambdas that forward to the caller's handlers.
    SpritzSideMenu(
        isWeb = isWeb,
        menuItem = menuItem,
        menuItems = MenuItem.mainMenuItemList,
        isCollapsed = isCollapsed,
        onToggleCollapse = onToggleCollapse,
        onLogout = { onLogout() },
        onClick = { onItemNavigation(it) },
        username = username
    )
}
