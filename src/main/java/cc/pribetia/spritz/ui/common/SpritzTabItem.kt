/*
 * Draws one row of text cells with a trailing "Vedi" text button, then a full-width divider
 * underneath. Each string in items becomes an equally weighted cell. A string is shown in the form
 * formatIsoDatetimeToCustom gives it, or unchanged when that returns null. isWeb picks 12.sp
 * instead of 10.sp for both the cells and the button label.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.formatIsoDatetimeToCustom
import org.jetbrains.compose.resources.DrawableResource

@Composable
fun SpritzTabItem(
    isWeb: Boolean,
    items: List<String>,
    icon: DrawableResource? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier goes on the inner Row, not on this Column, so padding or click
    // modifiers passed in do not reach the divider.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {



            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each cell weighs 1f and the button container weighs 0.4f. With three items, the
                // button area gets 0.4 of 3.4, about 12% of the row width left after padding.
                items.forEach { item ->
                    val formatted = item.formatIsoDatetimeToCustom() ?: item
                    // Matches the button label size at 78, so cells and button scale together.
                    val fontSize = if (isWeb) 12.sp else 10.sp
                    val textStyle = TextStyle(
                        fontSize = fontSize,
                        fontFamily = LocalAppFontFamily.current,
                        textAlign = TextAlign.Start
                    )
                    Text(
                        text = formatted,
                        modifier = Modifier.weight(1f)
                            .padding(horizontal = 4.dp),
                        color = AppColors.darkGrey,
                        style = textStyle
                    )
                }
                // With an empty items list, this weighted container is the only weighted child and
                // fills the whole row.
                Row(
                    modifier = Modifier.weight(0.4f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The click is passed straight to the caller's onClick.
                    TextButton(
                        onClick = { onClick() },
                        modifier = Modifier.weight(1f),

                        ) {
                        Text(
                            "Vedi",
                            style = TextStyle(
                                color = AppColors.mainOrange,
                                fontSize = if (isWeb) 12.sp else 10.sp,
                                fontFamily = LocalAppFontFamily.current
                            )
                        )
                    }
                }

            }
        // Sits below the row inside the Column and spans the full width whatever the item count.
        Divider(
            modifier = Modifier.fillMaxWidth()
        )
    }
}
