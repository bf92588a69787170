/*
 * Fixed Compose colors that screens read directly. primary is the same value as mainOrange, so
 * changing mainOrange also changes primary. transparent is Compose's own Color.Transparent.
 */
package cc.pribetia.spritz.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's palette.
 */
object AppColors {
    val mainOrange = Color(0xFFDCA11D)
    val darkOrange = Color(0xFFB8760A)
    val mainBrown = Color(0xFF944B00)
    val brown = Color(0xFF6E3A06)
    val lightBrown = Color(0xFFC4925E)
    val mainGreen = Color(0xFF4E7D2C)
    val secondaryGreen = Color(0xFF8DB85A)
    val darkGrey = Color(0xFF3F3F3F)
    val grey = Color(0xFF7A7A7A)
    val lightGrey = Color(0xFF9E9E9E)
    val backgroundLightGrey = Color(0xFFF4F4F4)
    val backgroundGray = Color(0xFFE9E9E9)
    val red = Color(0xFFD32F2F)
    val primary = mainOrange
    val selectedTabColor = Color(0xFFFBEBC7)
    val tabHeaderBackground = Color(0xFFF1E4D6)
    val transparent = Color.Transparent
}
