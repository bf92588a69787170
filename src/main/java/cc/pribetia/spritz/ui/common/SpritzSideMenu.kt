/*
 * Draws a side navigation menu as a Compose column whose width depends on the platform flag and
 * the collapsed state. The caller owns all state: it passes the selected item, the item list and
 * isCollapsed, and receives toggle, logout and selection events through callbacks, so the menu
 * keeps nothing beyond remembered click lambdas. A header row with a toggle button sits on top,
 * followed on non-web layouts by the user name, then one divided row per item, and, only while
 * expanded, a logout row and a footer image. Each menu row is drawn by SpritzCollapsibleMenuItem,
 * which is also told whether the menu is collapsed.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.theme.AppColors
import org.jetbrains.compose.resources.painterResource
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.allow_left
import spritz.composeapp.generated.resources.login_header
import spritz.composeapp.generated.resources.logout_icon
import spritz.composeapp.generated.resources.powered_by_pribetia
import spritz.composeapp.generated.resources.user_icon

@Composable
fun SpritzSideMenu(
    isWeb: Boolean,
    menuItem: MenuItem,
    menuItems: List<MenuItem>,
    isCollapsed: Boolean,
    onToggleCollapse: () -> Unit,
    onLogout: () -> Unit,
    onClick: (MenuItem) -> Unit,
    username: String? = null
) {
    // The expanded panel is 350dp on web and 1000dp otherwise, so on a narrow screen the open menu
    // takes all the width the parent's constraints allow.
    val expandedWidth = if (isWeb) 350.dp else 1000.dp
    // When collapsed, the web panel keeps a 100dp rail for the toggle button, while elsewhere it
    // shrinks to zero width and is effectively hidden.
    val collapsedWidth = if (isWeb) 100.dp else 0.dp

    val sideWidth = if (isCollapsed) collapsedWidth else expandedWidth

    Column(
        modifier = Modifier
            .width(sideWidth)
            .fillMaxHeight()
            .background(AppColors.backgroundGray)
            .padding(horizontal = 30.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Row(verticalAlignment = Alignment.CenterVertically) {
                if (!isCollapsed) {
                    Image(
                        modifier = Modifier.width(150.dp),
                        painter = painterResource(Res.drawable.login_header),
                        contentDescription = null
                    )
                    // The weighted spacer pushes the toggle button to the end of the row; when
                    // collapsed, neither it nor the logo is drawn, so the button stands alone.
                    Spacer(Modifier.weight(1f))
                }

                // Remembered per onToggleCollapse, so the button gets the same lambda across
                // recompositions until the callback itself changes.
                val onToggleClick = remember(onToggleCollapse) {
                    { onToggleCollapse() }
                }

                IconButton(
                    onClick = onToggleClick,
                    colors = IconButtonDefaults.iconButtonColors().copy(containerColor = Color.White)
                ) {
                    // The arrow is turned 180 degrees while collapsed, so one drawable shows both
                    // the open and the close direction.
                    Icon(
                        painter = painterResource(Res.drawable.allow_left),
                        contentDescription = "",
                        modifier = Modifier
                            .size(16.dp, 16.dp)
                            .rotate(if (isCollapsed) 180F else 0F)
                    )
                }
            }

            // The user name block appears only on non-web layouts and only while expanded; a null
            // username renders as empty text.
            if (!isWeb && !isCollapsed) {
                Spacer(Modifier.height(16.dp))
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.grey
                )
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {

                    Icon(
                        painter = painterResource(Res.drawable.user_icon),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )

                    Spacer(Modifier.width(8.dp))

                    Text(
                        text = username ?: "",
                        style = TextStyle(
                            color = AppColors.mainOrange,
                            fontSize = if (isWeb) 14.sp else 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = LocalAppFontFamily.current
                        )
                    )
                }
            }

            Spacer(Modifier.height(16.dp))
            Divider(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.grey
            )
            Spacer(Modifier.height(16.dp))

            menuItems.forEach { listItem ->
                Spacer(Modifier.height(4.dp))
                // Selection uses equality with menuItem, so every list entry equal to it is
                // highlighted, duplicates included.
                val isSelected = listItem == menuItem

                // Outside the web layout, selecting an item also toggles the menu
                val onItemClick = remember(isWeb, onToggleCollapse, onClick) {
                    { item: MenuItem ->
                        if (!isWeb) onToggleCollapse()
                        // The toggle is requested before onClick, so on non-web layouts one tap
                        // both closes the open menu and reports the selection.
                        onClick(item)
                    }
                }

                SpritzCollapsibleMenuItem(
                    item = listItem,
                    isSelected = isSelected,
                    isCollapsed = isCollapsed,
                    onClick = onItemClick
                )

                Spacer(Modifier.height(4.dp))

                // Every item, the last included, is followed by a divider, so the list is also
                // closed off at the bottom.
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.grey
                )
            }

            Spacer(Modifier.weight(1F))

            // The logout row and the footer exist only in the expanded state, so a collapsed menu
            // offers no way to log out.
            if (!isCollapsed) {
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.grey
                )
                Spacer(modifier = Modifier.height(6.dp))

                val onLogoutClick = remember(onLogout) {
                    { onLogout() }
                }

                // clickable comes before padding in the modifier chain, so the 10dp padding is
                // part of the touch area.
                Row(
                    modifier = Modifier
                        .clickable(onClick = onLogoutClick)
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        modifier = Modifier.size(24.dp),
                        painter = painterResource(Res.drawable.logout_icon),
                        contentDescription = ""
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    Text(
                        text = "LOG OUT",
                        style = TextStyle(
                            color = AppColors.darkGrey,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = LocalAppFontFamily.current
                        )
                    )
                }
                Spacer(modifier = Modifier.height(50.dp))
                // The footer image is decorative, hence its null content description.
                Image(
                    modifier = Modifier.width(120.dp),
                    painter = painterResource(Res.drawable.powered_by_pribetia),
                    contentDescription = null
                )
            }
        }
    }
}
