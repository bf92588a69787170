/*
 * Renders one row of a side menu: an optional orange icon, a title shown only when the menu is not
 * collapsed, and a fixed blank slot at the right edge. The caller owns the selection and collapse
 * state and passes them in. Taps report the item back through onClick.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import cc.pribetia.spritz.ui.theme.montserratFontFamily
import org.jetbrains.compose.resources.painterResource

@Composable
fun SpritzCollapsibleMenuItem(
    item: MenuItem,
    isSelected: Boolean,
    isCollapsed: Boolean,
    onClick: (MenuItem) -> Unit
){
    val isExpanded = remember { mutableStateOf(false) }

    val font = montserratFontFamily

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(shape = if (isSelected) RoundedCornerShape(12) else RoundedCornerShape(0))
                .background(color = if (isSelected) AppColors.mainOrange.copy(alpha = 0.1f) else AppColors.transparent)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ){
            // Only this inner group of icon and title handles clicks, so the padding and the
            // weighted spacer around it do not respond.
            Row(
                modifier = Modifier.clickable { onClick(item) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                // When the item has no icon, nothing is drawn here and the title starts at the
                // left edge.
                item.icon?.let { icon ->
                    Icon(painter = painterResource(icon), contentDescription = "" ,
                        modifier = Modifier.size(30.dp, 30.dp),
                        tint = AppColors.mainOrange)

                }

                // In collapsed mode both the gap and the title are dropped, leaving only the icon.
                if (!isCollapsed){
                    Spacer(modifier = Modifier.width(24.dp))
                    Text(
                        text = item.title,
                        style = if (isSelected) AppTextStyle.selectedMenuItemLabel else AppTextStyle.unselectedMenuItemLabel
                    )
                }
            }

            // The weighted spacer takes all leftover width, which pushes the 32 dp box to the
            // right end and leaves the row's Center arrangement with no visible effect.
            Spacer(modifier = Modifier.weight(1f))
            Box(modifier = Modifier.size(32.dp))

        }
    }
}
