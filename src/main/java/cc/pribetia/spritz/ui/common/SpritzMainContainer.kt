/*
 * Lays out the app's main screen as a sidebar beside a header and content area, picking a web or
 * mobile header by isWeb. SpritzMainContainer owns the sidebar-expanded flag and hands the same
 * toggle lambda to the sidebar and the mobile header, so either control flips one shared state.
 * Menu clicks from the sidebar and the add-automation buttons leave through onClickItem. Logout
 * runs through the view model, which is given a lambda that reports MenuItem.LOGOUT. Both headers
 * show a title block, a description block and an optional button, then render the caller's content
 * in a padded column.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import cc.pribetia.spritz.viewmodels.MainContainerViewModel
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.arrow_down
import spritz.composeapp.generated.resources.hamburger_icon
import spritz.composeapp.generated.resources.user_icon

/**
 * Root scaffold for a screen: the caller supplies the texts, the button flag and the content
 * lambda, and receives every navigation request through onClickItem. removeContentPadding is
 * passed through to whichever header renders the content.
 */
@Composable
fun SpritzMainContainer(
    isWeb: Boolean,
    menuItem: MenuItem,
    title: String,
    subtitle: String,
    descriptionTitle: String,
    descriptionSubtitle: String,
    showButton: Boolean,
    content: @Composable () -> Unit,
    onClickItem: (MenuItem) -> Unit,
    removeContentPadding: Boolean = false
) {
    val koinScope = currentKoinScope()
    // remember has no keys, so the view model is looked up in the Koin scope once, when this
    // composable enters composition, not on every recomposition; a different scope later would not
    // cause a new lookup.
    val model = remember { koinScope.get<MainContainerViewModel>() }
    // The sidebar starts expanded on mobile and collapsed on web. The initial value is read only
    // on first composition, so a later change of isWeb does not reset the flag.
    var isSidebarExpanded by remember { mutableStateOf(!isWeb) }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The positional arguments after the named lambdas must keep the sidebar's parameter
        // order. Navigation clicks are printed and then forwarded unchanged. Logout passes
        // model.logout a callback that forwards MenuItem.LOGOUT, so the caller learns of the
        // logout only when the model invokes it.
        SpritzAppSidebar(
            isWeb,
            isSidebarExpanded,
            onToggleCollapse = { isSidebarExpanded = !isSidebarExpanded },
            onItemNavigation = {
                println("CLICKED ${it.title}")
                onClickItem(it)
            },
            onLogout = { model.logout { onClickItem(MenuItem.LOGOUT) } },
            menuItem,
            model.getUsername()
        )
        // The web header receives the username and has no sidebar toggle; the mobile header gets
        // the toggle instead of the username.
        if (isWeb) {
            SpritzMainContainerHeaderWeb(
                menuItem,
                title,
                subtitle,
                descriptionTitle,
                descriptionSubtitle,
                showButton,
                removeContentPadding,
                model.getUsername(),
                onClickItem,
                content
            )
        } else {
            // isSidebarExpanded is passed as isCollapsed, so the hamburger icon in the mobile
            // header is shown only while that flag is true. Tapping the icon flips the same state
            // the sidebar reads.
            SpritzMainContainerHeaderMobile(
                menuItem,
                title,
                subtitle,
                descriptionTitle,
                descriptionSubtitle,
                showButton,
                removeContentPadding,
                isSidebarExpanded,
                onToggleCollapse = { isSidebarExpanded = !isSidebarExpanded },
                onClickItem,
                content
            )
        }
    }
}

/**
 * Compact header: a title row ending in an arrow button that opens a details panel holding the
 * description and the optional button, followed by the content. Defaults let callers omit the
 * padding flag, the collapse flag and the click handler.
 */
@Composable
fun SpritzMainContainerHeaderMobile(
    menuItem: MenuItem,
    title: String,
    subtitle: String,
    descriptionTitle: String,
    descriptionSubtitle: String,
    showButton: Boolean,
    removeContentPadding: Boolean = false,
    isCollapsed: Boolean = false,
    onToggleCollapse: () -> Unit,
    onClickItem: (MenuItem) -> Unit = {},
    content: @Composable () -> Unit
) {
    // Local to this composable, starts closed and is lost when the header leaves composition.
    var isDetailsExpanded by remember { mutableStateOf(false) }
    Column() {
        Row(
            modifier = Modifier.padding(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When the icon is shown, its trailing spacer plus the one after this block give a 32
            // dp gap before the title; without the icon the gap is 16 dp.
            if (isCollapsed) {
                Icon(
                    painter = painterResource(Res.drawable.hamburger_icon),
                    contentDescription = "",
                    modifier = Modifier.clickable { onToggleCollapse() },
                    tint = Color.Unspecified
                )
                Spacer(Modifier.width(16.dp))
            }
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives the title column all leftover row width, which keeps the arrow
            // button at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = AppTextStyle.brownTitle
                        .copy(
                            fontSize = 16.sp
                        )
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = subtitle,
                    style = AppTextStyle.graySubtitle
                        .copy(
                            fontSize = 12.sp
                        )
                )
            }
            Spacer(Modifier.width(16.dp))
            // Each tap toggles the details panel. The arrow is rotated 180 degrees while the panel
            // is open, so it points up.
            IconButton(
                onClick = {
                    isDetailsExpanded = !isDetailsExpanded
                },
                modifier = Modifier,
                colors = IconButtonDefaults.iconButtonColors().copy(
                    containerColor = Color.White
                )
            ) {
                Icon(
                    modifier = Modifier
                        .size(16.dp, 16.dp)
                        .rotate(if (isDetailsExpanded) 180f else 0f),
                    painter = painterResource(Res.drawable.arrow_down),
                    contentDescription = ""
                )
            }
        }
        // The divider, description and optional button are composed only while the details panel
        // is open; when it is closed they take no space.
        if (isDetailsExpanded) {
            Column {
                Divider(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                )
                Column(
                    modifier = Modifier.padding(24.dp)
                ) {
                    Column {
                        Text(
                            text = descriptionTitle,
                            style = AppTextStyle.orangeTitle,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = descriptionSubtitle,
                            style = AppTextStyle.graySubtitle
                                .copy(
                                    fontSize = 12.sp
                                )
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // The button always requests MenuItem.ADD_AUTOMATION and uses that entry's
                    // title as its label, so renaming the entry changes the text here.
                    if (showButton) {
                        Button(
                            modifier = Modifier.shadow(
                                8.dp,
                                shape = RoundedCornerShape(16.dp),
                                ambientColor = Color.Black.copy(alpha = 0.25f),
                                spotColor = Color.Black.copy(alpha = 0.25f)
                            ),
                            onClick = { onClickItem(MenuItem.ADD_AUTOMATION) },
                            shape = RoundedCornerShape(10.dp, 10.dp, 10.dp, 10.dp),
                            colors = ButtonDefaults.buttonColors().copy(
                                containerColor = AppColors.mainBrown,
                                contentColor = Color.White
                            )
                        ) {
                            Text(MenuItem.ADD_AUTOMATION.title)
                        }
                    }
                }
            }
        }
        // The content fills the remaining space. It gets 37 dp horizontal and 50 dp vertical
        // padding, or none when removeContentPadding is true.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (removeContentPadding) {
                        0.dp
                    } else {
                        37.dp
                    },
                    vertical = if (removeContentPadding) {
                        0.dp
                    } else {
                        50.dp
                    },
                )
        ) {
            content()
        }
    }
}

/**
 * Wide header with no collapsible part: a title row with the user's name, a divider, a description
 * row with the optional button, then the content.
 */
@Composable
fun SpritzMainContainerHeaderWeb(
    menuItem: MenuItem,
    title: String,
    subtitle: String,
    descriptionTitle: String,
    descriptionSubtitle: String,
    showButton: Boolean,
    removeContentPadding: Boolean = false,
    username: String? = null,
    onClickItem: (MenuItem) -> Unit = {},
    content: @Composable () -> Unit
) {
    Column() {
        Row(
            modifier = Modifier.padding(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(16.dp))
            Column {
                Text(
                    text = title,
                    style = AppTextStyle.brownTitle
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = subtitle,
                    style = AppTextStyle.graySubtitle
                )
            }
            // The weighted spacer takes all free width, pushing the user icon and name to the
            // right edge.
            Spacer(Modifier.weight(1f))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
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
                        fontWeight = FontWeight.Bold,
                        fontFamily = LocalAppFontFamily.current
                    )
                )
            }
        }
        Divider(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)
        )
        // The description row uses 40 dp padding. The weighted spacer pushes the add-automation
        // button to the right edge whenever showButton is true.
        Row(
            modifier = Modifier.padding(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = descriptionTitle,
                    style = AppTextStyle.orangeTitle,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = descriptionSubtitle,
                    style = AppTextStyle.graySubtitle
                )
            }
            Spacer(Modifier.weight(1f))
            if (showButton) {
                Button(
                    modifier = Modifier.shadow(
                        8.dp,
                        shape = RoundedCornerShape(16.dp),
                        ambientColor = Color.Black.copy(alpha = 0.25f),
                        spotColor = Color.Black.copy(alpha = 0.25f)
                    ),
                    onClick = { onClickItem(MenuItem.ADD_AUTOMATION) },
                    shape = RoundedCornerShape(10.dp, 10.dp, 10.dp, 10.dp),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = AppColors.mainBrown,
                        contentColor = Color.White
                    )
                ) {
                    Text(MenuItem.ADD_AUTOMATION.title)
                }
            }
        }
        // Uses the same padding rule as the mobile header: 37 by 50 dp unless removeContentPadding
        // is true, in which case the content is laid out edge to edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (removeContentPadding) {
                        0.dp
                    } else {
                        37.dp
                    },
                    vertical = if (removeContentPadding) {
                        0.dp
                    } else {
                        50.dp
                    },
                )
        ) {
            content()
        }
    }
}
