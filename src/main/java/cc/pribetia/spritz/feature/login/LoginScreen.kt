/*
 * Builds the login screen as one composable that gets a LoginViewModel from the current Koin scope
 * and draws a layered screen: a cropped background, a translucent overlay, and a centred card
 * holding the form, with a footer logo below. Each keystroke goes to the view model's change
 * handlers and comes back through loginUiState. The fields therefore always show what the view
 * model holds. The button and the keyboard Done key both call login. On success, control leaves
 * through LoginComponent.onLogin; on error, a fixed message is shown. Where the register link sits
 * depends on the window size class.
 */
package cc.pribetia.spritz.feature.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.login_background
import spritz.composeapp.generated.resources.login_header
import spritz.composeapp.generated.resources.partners_logo
import spritz.composeapp.generated.resources.powered_by_pribetia_white
import cc.pribetia.spritz.AppTheme
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.LoginComponent
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.ui.theme.montserratFontFamily
import cc.pribetia.spritz.utils.MessageUtils
import cc.pribetia.spritz.utils.WindowSizeClass
import cc.pribetia.spritz.utils.rememberWindowSizeClass

/**
 * Needs a LoginComponent for its two exits: onLogin after a successful login, and
 * onNavigateToRegister from whichever register link is shown. windowSizeClass defaults to
 * rememberWindowSizeClass() and may be null. Only WindowSizeClass.Expanded changes the layout, so
 * null takes the same path as every narrower class.
 */
@Composable
fun LoginScreen(
    loginComponent: LoginComponent,
    windowSizeClass: WindowSizeClass? = rememberWindowSizeClass()
) {
    // currentKoinScope is a composable call, so it has to run here during composition. The
    // calculation lambda of remember below is not composable and cannot make this call itself.
    val koinScope = currentKoinScope()
    // remember has no keys, so the view model is resolved once when LoginScreen enters composition
    // and then reused on every recomposition. A later change of Koin scope would not resolve it
    // again.
    val viewModel : LoginViewModel = remember { koinScope.get<LoginViewModel>() }
    // collectAsState subscribes to loginUiState and recomposes on each new value. Both fields read
    // their text from this one state, which is why typing only shows up after the view model has
    // stored it.
    val nameState = viewModel.loginUiState.collectAsState()
    // isLoading is read through .value in the button, both for its enabled flag and to decide
    // whether the spinner is drawn.
    val isLoading = viewModel.isLoading

    // One handler is shared by the button and the password field's Done action, so both paths
    // start the same login. The error callback shows the same fixed Italian message whatever the
    // failure was. Only the button checks isLoading; Done calls this handler whatever isLoading
    // holds.
    val onLoginClick = {
        viewModel.login(
            onSuccess = { loginComponent.onLogin() },
            onError = {
                MessageUtils.showErrorMessage("Errore! Controlla le tue credenziali e riprova.")
            }
        )
    }

    // The content lambda stacks its three children, so each later sibling draws over the one
    // before. The cropped background image comes first, then the brown overlay at 53% alpha, then
    // the content column.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        ) {

        // 1) BACKGROUND
        Image(
            painter = painterResource(Res.drawable.login_background),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        // 2) Translucent overlay
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.mainBrown.copy(alpha = 0.53f))
        )

        // 3) Center the entire column
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the one below the card both have weight 1f, so they split the
            // leftover height equally. For example, with 400dp to spare, each takes 200dp, which
            // centres the card in the space above the footer logo.
            Spacer(Modifier.weight(1f))

            // MAIN CONTENT
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(15.dp))
                    .background(Color.White.copy(alpha = 0.87f))
                    .padding(start = 76.dp, top = 46.dp, end = 76.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title image
                Image(
                    painter = painterResource(Res.drawable.login_header),
                    contentDescription = null,
                    modifier = Modifier.width(300.dp)
                )

                // This gap matches the card's 46dp top padding, so the header image has the same
                // space above and below it.
                Spacer(Modifier.height(46.dp))

                // Paragraph lines
                Text(
                    text = "Monitora i tuoi consumi e ottimizza le risorse.",
                    style = TextStyle(
                        color = AppColors.mainOrange,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = LocalAppFontFamily.current
                    )
                )
                // Same size and weight as the line above but in dark grey, so the two lines read
                // as one sentence in orange and then grey.
                Text(
                    text = "Tutto in un\'unica piattaforma intelligente.",
                    style = TextStyle(
                        color = AppColors.darkGrey,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = LocalAppFontFamily.current
                    )
                )

                Spacer(Modifier.height(46.dp))

                // "Inserisci le credenziali."
                Text(
                    text = "Inserisci le credenziali.",
                    style = TextStyle(
                        color = AppColors.darkGrey,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Thin,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start // Aligns the text to the start of the full-width Text
                )

                // The email field below sets its indicator and label colours to white, the same as
                // its container, so no outline shows and the 8dp shadow alone marks the field's
                // edge. copy changes only the listed colours and keeps the other defaults.
                Spacer(Modifier.height(14.dp))

                // Email
                OutlinedTextField(
                    value = nameState.value.email,
                    onValueChange = remember(viewModel) { viewModel::onEmailChanged },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = AppColors.darkGrey,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    placeholder = { Text("Email") },
                    shape = RoundedCornerShape(16.dp),

                    colors = TextFieldDefaults.colors().copy(
                        // Indicator
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White,

                        // Cursor
                        cursorColor = AppColors.mainOrange,

                        // Label
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White,

                        // Container
                        focusedContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        )
                )

                // The password field below masks its input with PasswordVisualTransformation and
                // asks for ImeAction.Done. The Done key runs onLoginClick, so a login can start
                // without touching the button.
                Spacer(Modifier.height(12.dp))

                // Password
               OutlinedTextField(
                    value = nameState.value.password,
                    onValueChange = remember(viewModel) { viewModel::onPasswordChanged },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = AppColors.darkGrey,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    placeholder = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    shape = RoundedCornerShape(16.dp),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            onLoginClick()
                        }
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                    colors = TextFieldDefaults.colors().copy(
                        // INDICATOR COLOR
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White,

                        // CURSOR COLOR
                        cursorColor = AppColors.mainOrange,

                        // LABEL COLOR
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White,

                        // CONTAINER COLOR
                        focusedContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                    )
                )

                // The button below is disabled while isLoading is true, so repeated taps cannot
                // start a second login while one request is running.
                Spacer(Modifier.height(24.dp))

                // ACCEDI BUTTON
                Button(
                    onClick = onLoginClick,
                    enabled = !isLoading.value,
                    shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 10.dp, bottomStart = 10.dp),
                    colors = ButtonDefaults.buttonColors().copy(
                        containerColor = if (isLoading.value) AppColors.mainOrange.copy(alpha = 0.6f) else AppColors.mainOrange,
                        contentColor = Color.White
                    ),
                    modifier = Modifier
                        .width(250.dp)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        )
                ) {
                    // The inner Row is centred inside the fixed 250dp button. While loading, the
                    // spinner adds 28dp (an 8dp gap plus a 20dp indicator), so the centred pair
                    // widens and the label moves 14dp to the left.
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 12dp vertical padding is on the label, not the button, and adds to
                        // the button's height.
                        Text(
                            text = "ACCEDI",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = LocalAppFontFamily.current
                            ),
                            modifier = Modifier.padding(vertical = 12.dp)
                        )

                        // Aggiungi spinner solo se stai caricando
                        if (isLoading.value) {
                            // The gap and the spinner are drawn only while loading. When isLoading
                            // goes back to false, the label alone is centred again.
                            Spacer(Modifier.width(8.dp))
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The trailing space keeps this prompt apart from the inline link when both
                    // share a row at Expanded width.
                    Text(
                        text = "Non hai ancora un account? ",
                        style = TextStyle(
                            color = AppColors.darkGrey,
                            fontSize = 13.sp,
                            fontFamily = LocalAppFontFamily.current
                        )
                    )
                    // Only Expanded puts "Registrati" on the same row as the prompt. Every other
                    // width, null included, puts it on its own line below.
                    if (windowSizeClass == WindowSizeClass.Expanded) {

                        // Only this wide-layout link and the one below it navigate away to
                        // registration. The clickable area covers just the word.
                        Text(
                            text = "Registrati",
                            style = TextStyle(
                                color = AppColors.mainOrange,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = LocalAppFontFamily.current
                            ),
                            modifier = Modifier.clickable(onClick = {
                                loginComponent.onNavigateToRegister()
                            })
                        )
                    }
                }

                // This is the narrower widths' counterpart of the inline link above. It keeps the
                // prompt and link from sharing one row. Both branches call the same navigation, so
                // change them together.
                if (windowSizeClass != WindowSizeClass.Expanded) {
                    // This gap puts the link on its own line, 8dp below the prompt row.
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Registrati",
                        style = TextStyle(
                            color = AppColors.mainOrange,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = LocalAppFontFamily.current
                        ),
                        modifier = Modifier.clickable(onClick = {
                            loginComponent.onNavigateToRegister()
                        })
                    )
                }

                // This gap separates whichever register link is shown from the partners logo,
                // which closes the card.
                Spacer(Modifier.height(24.dp))

                // Partners
                Image(
                    painter = painterResource(Res.drawable.partners_logo),
                    contentDescription = null,
                    modifier = Modifier.width(350.dp)
                )
            }

            // This is the second weighted spacer. It takes the same share of leftover height as
            // the first, so any extra height is split above and below the card rather than given
            // to the footer.
            Spacer(Modifier.weight(1f))

            // The footer logo and the 30dp spacer after it are not weighted and come after the
            // lower spacer. While everything fits, this keeps the logo 30dp above the bottom edge
            // however tall the card is.
            Image(
                painter = painterResource(Res.drawable.powered_by_pribetia_white),
                contentDescription = null,
                modifier = Modifier.width(230.dp)
            )

            // This fixed 30dp spacer is the bottom margin under the footer logo. The weighted
            // spacers never take this space.
            Spacer(Modifier.height(30.dp))
        }
    }
}

@Composable
fun LoginScreenWebPreview() {
    AppTheme(fontFamily = montserratFontFamily) {
    }
}

@Composable
fun LoginScreenMobilePreview() {
    AppTheme(fontFamily = montserratFontFamily) {
    }
}
