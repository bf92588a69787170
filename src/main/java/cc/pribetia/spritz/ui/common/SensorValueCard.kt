/*
 * Draws a card with a sensor reading: a label, an optional subtitle, then a row with the value and
 * its unit on the left and an optional icon pushed to the right edge. SensorValueCard chooses the
 * web or mobile layout from isWeb and passes every argument through unchanged. The two layouts are
 * the same tree and differ only in the value's font size (60 vs 50 sp) and the placeholder height
 * (70 vs 60 dp). While isLoading is true, a shimmering box takes the place of the value text.
 */
package cc.pribetia.spritz.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.AppTextStyle
import dev.velmelix.composeshimmer.shimmerEffect
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.wind_icon

/**
 * isWeb is read on every composition, so the layout follows the flag each time. Flipping it swaps
 * one layout's subtree for the other instead of updating it in place, so any state held inside the
 * card starts over.
 */
@Composable
fun SensorValueCard(
    isWeb: Boolean,
    modifier: Modifier = Modifier,
    label: String = "Vento",
    subtitle: String? = null,
    value: String = "50",
    measureUnit: String = "km/h",
    icon: DrawableResource? = Res.drawable.wind_icon,
    unitRight: Boolean = false,
    maxValue: String? = null,
    minValue: String? = null,
    backgroundColor: Color = Color.White,
    isLoading: Boolean = false
) {
    if (isWeb) {
        SensorValueCardWebContent(
            modifier = modifier,
            label = label,
            subtitle = subtitle,
            value = value,
            measureUnit = measureUnit,
            icon = icon,
            unitRight = unitRight,
            maxValue = maxValue,
            minValue = minValue,
            isLoading = isLoading,
            backgroundColor = backgroundColor
        )
    } else {
        SensorValueCardMobileContent(
            modifier = modifier,
            label = label,
            subtitle = subtitle,
            value = value,
            measureUnit = measureUnit,
            icon = icon,
            unitRight = unitRight,
            maxValue = maxValue,
            minValue = minValue,
            isLoading = isLoading,
            backgroundColor = backgroundColor
        )
    }
}

/**
 * Unlike the wrapper, backgroundColor has no default here, so a direct caller must pass one.
 */
@Composable
fun SensorValueCardMobileContent(
    modifier: Modifier = Modifier,
    label: String = "Vento",
    subtitle: String? = null,
    value: String = "50",
    measureUnit: String = "km/h",
    icon: DrawableResource? = Res.drawable.wind_icon,
    unitRight: Boolean = false,
    maxValue: String? = null,
    minValue: String? = null,
    backgroundColor: Color,
    isLoading: Boolean = false
) {
    // The container takes the caller's color. White is the content color for children that set no
    // color of their own.
    Card(
        modifier = modifier,
        colors = CardColors(
            containerColor = backgroundColor,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        ),
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
            Text(label, style = AppTextStyle.cardGrayLabel)
            // With a null subtitle, both the 4 dp gap and the text are skipped, so only the fixed
            // 20 dp gap below separates the label from the value row.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(subtitle, color = AppColors.mainOrange, fontSize = 12.sp)
            }
            // The row below aligns its children to the bottom, so the value text and the taller 80
            // dp icon share a bottom edge.
            Spacer(modifier = Modifier.height(20.dp))
            // value and icon row
            Row(verticalAlignment = Alignment.Bottom) {
                // The placeholder is sized to fill half of the width the row offers. For example,
                // a 300 dp row gives a 150 dp by 60 dp box, about the space the 50 sp value line
                // takes, so the card keeps roughly its height when loading ends.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(60.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .shimmerEffect()
                    )
                } else {
                    Text(
                        buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Light,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) {
                                if (unitRight) append(measureUnit)
                            }

                            // The value is the only bold, large span, so it sets the line height
                            // that the unit spans sit beside.
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 50.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) { append(value) }
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Light,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) {
                                // This is the mirror of the check on the first span, so the unit
                                // appears exactly once whatever unitRight is.
                                if (!unitRight)
                                    append(measureUnit)
                            }
                        }
                    )
                }
                // The weighted spacer takes all width the text or placeholder leaves over, so the
                // icon sits at the right edge even when the value is short.
                Spacer(modifier = Modifier.weight(1f))
                // Without an icon the spacer still takes up the rest of the row, so the value
                // stays left-aligned.
                if (icon != null) {
                    // An unspecified tint keeps the drawable's own colors instead of tinting it
                    // with the card's white content color. The empty description gives the image
                    // no spoken label.
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = "",
                        modifier = Modifier.size(80.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}

/**
 * Same structure as the mobile layout, scaled up for wider screens: a 60 sp value and a 70 dp
 * placeholder. A change to one layout has to be copied to the other to keep them matching.
 */
@Composable
fun SensorValueCardWebContent(
    modifier: Modifier = Modifier,
    label: String = "Vento",
    subtitle: String? = null,
    value: String = "50",
    measureUnit: String = "km/h",
    icon: DrawableResource? = Res.drawable.wind_icon,
    unitRight: Boolean = false,
    maxValue: String? = null,
    minValue: String? = null,
    backgroundColor: Color,
    isLoading: Boolean = false
) {
    Card(
        modifier = modifier,
        colors = CardColors(
            containerColor = backgroundColor,
            contentColor = Color.White,
            disabledContainerColor = Color.White,
            disabledContentColor = Color.White
        ),
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
            Text(label, style = AppTextStyle.cardGrayLabel)
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(subtitle, color = AppColors.mainOrange, fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.height(20.dp))
            // value and icon row
            Row(verticalAlignment = Alignment.Bottom) {
                // The placeholder is 10 dp taller than on mobile to match the larger 60 sp value
                // it stands in for.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(70.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .shimmerEffect()
                    )
                } else {
                    Text(
                        buildAnnotatedString {
                            // As on mobile, a true unitRight puts the unit before the value, and a
                            // false one puts it after.
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Light,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) {
                                if (unitRight) append(measureUnit)
                            }

                            // At 60 sp the value is larger here, while the unit spans stay at 28
                            // sp, so the gap in size between value and unit is wider than on
                            // mobile.
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 60.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) { append(value) }
                            withStyle(
                                SpanStyle(
                                    color = AppColors.mainOrange,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Light,
                                    fontFamily = LocalAppFontFamily.current
                                )
                            ) {
                                if (!unitRight)
                                    append(measureUnit)
                            }
                        }
                    )
                }
                // The flexible gap puts the 80 dp icon at the far right. The icon keeps the same
                // size as on mobile.
                Spacer(modifier = Modifier.weight(1f))
                if (icon != null) {
                    // The drawable keeps its own colors because the tint is unspecified.
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = "",
                        modifier = Modifier.size(80.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}
