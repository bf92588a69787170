/*
 * Renders a padded, coloured header row with one equal-width, start-aligned text cell per item,
 * then an empty spacer cell; text is 12sp when isWeb is true, else 10sp.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle

@Composable
fun SpritzTabHeader(isWeb: Boolean, items: List<String>) {
    Row(modifier = Modifier.background(color = AppColors.tabHeaderBackground).padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        items.forEach { item ->
            val style = AppTextStyle.tabHeader.copy(fontSize = if (isWeb) 12.sp else 10.sp, textAlign = TextAlign.Start)
            // Each item has weight 1 against the spacer's 0.4, so three items take 1/3.4 (about
            // 29%) of the width each and the spacer about 12%; an empty list leaves the spacer
            // filling the row.
            Text(modifier = Modifier.weight(1f).padding(horizontal = 4.dp), text = item, style = style)
        }
        // Empty trailing cell that reserves extra space at the end of the row
        Text("", modifier = Modifier.weight(0.4f))
    }
}
