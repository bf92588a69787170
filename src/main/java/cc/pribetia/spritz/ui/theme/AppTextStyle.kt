/*
 * Builds the app's text styles as composable getters, each creating a new TextStyle from an
 * AppColors color, a weight, an optional size and the font family read from LocalAppFontFamily.
 * Because every getter is @Composable, a style can only be read during composition, and each read
 * picks up the font family provided at that point in the tree.
 */
package cc.pribetia.spritz.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cc.pribetia.spritz.LocalAppFontFamily

object AppTextStyle {
    /**
     * No fontSize is set here, so the size comes from whatever the style is merged with, or the
     * Compose default. The selected and unselected labels differ only in color, so a change of
     * selection changes color without changing text size or weight.
     */
    val selectedMenuItemLabel
        @Composable get() = TextStyle(
            color = AppColors.mainOrange,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    val unselectedMenuItemLabel
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    val tabHeader
        @Composable get() = TextStyle(
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    val subMenuItemLabel
        @Composable get() = TextStyle(
            color = AppColors.lightGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    /**
     * brownTitle and orangeTitle share 20.sp and ExtraBold and differ only in color, so swapping
     * one for the other keeps the same text metrics.
     */
    val brownTitle
        @Composable get() = TextStyle(
            color = AppColors.mainBrown,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = LocalAppFontFamily.current
        )

    val orangeTitle
        @Composable get() = TextStyle(
            color = AppColors.mainOrange,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = LocalAppFontFamily.current
        )

    val graySubtitle
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.Thin,
            fontFamily = LocalAppFontFamily.current
        )

    //Card specific
    val cardDateLabel
        /**
         * cardDateLabel and cardRegularLabel10 are both 10.sp darkGrey and differ only in weight,
         * Thin against Normal.
         */
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 10.sp,
            fontWeight = FontWeight.Thin,
            fontFamily = LocalAppFontFamily.current
        )

    val cardRegularLabel10
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = LocalAppFontFamily.current
        )

    val cardBigGrayValue
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 70.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = LocalAppFontFamily.current
        )

    /**
     * At 120.sp this is the largest style in the object; the other big card values use 70.sp.
     */
    val cardMainBigGreenValue
        @Composable get() = TextStyle(
            color = AppColors.secondaryGreen,
            fontSize = 120.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    /**
     * Colored with AppColors.mainOrange at 70.sp, the same size as cardBigGrayValue but Bold
     * instead of Normal.
     */
    val cardSecondaryBigGreenValue
        @Composable get() = TextStyle(
            color = AppColors.mainOrange,
            fontSize = 70.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    val cardGrayLabel
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = LocalAppFontFamily.current
        )

    val cardGrayValue
        @Composable get() = TextStyle(
            color = AppColors.darkGrey,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = LocalAppFontFamily.current
        )

    /**
     * Colored with AppColors.mainOrange; at 15.sp it is slightly larger than the 12.sp of
     * cardGrayValue.
     */
    val cardGreenValue
        @Composable get() = TextStyle(
            color = AppColors.mainOrange,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = LocalAppFontFamily.current
        )
}
