/*
 * Draws a full-screen splash with the login header image above an orange spinner, centred
 * vertically by weighted spacers above and below them. It takes no parameters and reads no state,
 * so both previews render exactly what the app shows.
 */
package cc.pribetia.spritz.feature.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cc.pribetia.spritz.ui.theme.AppColors
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.login_header

@Composable
fun SplashScreen() {

   Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { paddingValues->

       Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 26.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // This spacer and the last one have equal weights, so they split the leftover height
            // and keep the image and spinner in the vertical middle on any screen size.
            Spacer(Modifier.weight(1f))

            // The width is fixed at 300dp, and the null contentDescription marks the image as
            // decorative for accessibility services.
            Image(
                modifier = Modifier.width(300.dp),
                painter = painterResource(Res.drawable.login_header),
                contentDescription = null
            )

            Spacer(Modifier.height(46.dp))

            // With no progress value given, the indicator spins indefinitely, and 100dp sets its
            // size.
            CircularProgressIndicator(
                modifier = Modifier.size(100.dp),
                color = AppColors.mainOrange
            )

            Spacer(Modifier.weight(1f))

        }

    }

}

/**
 * Both previews call the same composable with no arguments.
 */
@Preview
@Composable
fun SplashMobilePreview() {
    SplashScreen()
}

@Preview
@Composable
fun SplashDesktopPreview() {
    SplashScreen()
}
