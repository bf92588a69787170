/*
 * Draws the self-registration screen and sends the user's email, name and password to a
 * RegisterViewModel taken from the current Koin scope. Each keystroke goes to the view model, and
 * the fields show the values it sends back through its UI state flow. The submit action is built
 * once and shared by the button and the password field's keyboard Done key. A local flag swaps the
 * button for a confirmation message after a successful call. A text link hands navigation back to
 * the RegisterComponent.
 */
package cc.pribetia.spritz.feature.register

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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import cc.pribetia.spritz.RegisterComponent
import cc.pribetia.spritz.LocalAppFontFamily
import cc.pribetia.spritz.ui.theme.AppColors
import cc.pribetia.spritz.utils.MessageUtils
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.currentKoinScope
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.login_background
import spritz.composeapp.generated.resources.login_header
import spritz.composeapp.generated.resources.partners_logo
import spritz.composeapp.generated.resources.powered_by_pribetia_white

/**
 * Takes only the navigation component as a parameter; all form data and loading state come from
 * the view model, and only the success flag is held locally.
 */
@Composable
fun RegisterScreen(registerComponent: RegisterComponent) {
    // The scope is read during composition because the remember block below runs outside any
    // composable context and cannot read it itself.
    val koinScope = currentKoinScope()
    // Has no key, so the view model is resolved once when this call first enters composition. A
    // different Koin scope on later recompositions does not swap it.
    val viewModel = remember { koinScope.get<RegisterViewModel>() }
    // collectAsState is called without an initial value, the form Compose offers for a StateFlow.
    // The first frame therefore shows the flow's current email, name and password, not blanks.
    val uiState by viewModel.registerUiState.collectAsState()
    // Read through a delegate, so isLoading is a Compose State, and each change recomposes the
    // button's enabled state, colour and spinner.
    val isRegistering by viewModel.isLoading

    // Held with remember and not rememberSaveable, so it lasts only while this composable stays in
    // composition. Leaving the screen and coming back shows the button again.
    var registered by remember { mutableStateOf(false) }

    // Keyed on the view model, so the button and the keyboard action get the same lambda instance
    // across recompositions. It is rebuilt only if a different view model is returned.
    val handleRegister = remember(viewModel) {
        {
            // The screen does no validation of its own. Whether the fields are acceptable is
            // decided inside register, and the screen only reacts through the two callbacks.
            viewModel.register(
                onSuccess = {
                    registered = true
                },
                onError = {
                    MessageUtils.showErrorMessage("Errore durante la registrazione. Riprova.")
                }
            )
        }
    }

    // innerPadding is not applied, so the background and the content column draw under any area
    // the Scaffold would reserve.
    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { innerPadding ->

        Image(
            painterResource(Res.drawable.login_background),
            null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // A brown layer at 53% opacity over the cropped background photo. It is declared after the
        // image, so it draws on top of it.
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors.mainBrown.copy(alpha = 0.53f))
        )

        // The weighted spacers inside take all the free height, so the Center arrangement has no
        // spare space left to place.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Paired with the equal-weight spacer after the card, it splits the leftover height
            // evenly. For example, 100dp left after the card, the footer logo and its 30dp gap
            // gives 50dp above the card and 50dp below it.
            Spacer(Modifier.weight(1f))

            // The card fills the width and then pads 76dp on each side, so its children get the
            // screen width minus 152dp. On an 800dp-wide screen the fields are 648dp wide.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(15.dp))
                    .background(Color.White.copy(alpha = 0.87f))
                    .padding(start = 76.dp, end = 76.dp, top = 46.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Compose's width modifier is held to the incoming constraints, so on a card
                // narrower than 300dp the header shrinks to fit.
                Image(
                    painterResource(Res.drawable.login_header),
                    null,
                    modifier = Modifier.width(300.dp)
                )

                Spacer(Modifier.height(46.dp))

                Text(
                    text = "Monitora i tuoi consumi e ottimizza le risorse.",
                    style = TextStyle(
                        fontSize = 20.sp,
                        color = AppColors.mainOrange,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = LocalAppFontFamily.current
                    )
                )

                Text(
                    text = "Tutto in un'unica piattaforma intelligente.",
                    style = TextStyle(
                        fontSize = 20.sp,
                        color = AppColors.darkGrey,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = LocalAppFontFamily.current
                    )
                )

                Spacer(Modifier.height(46.dp))

                // fillMaxWidth is what lets TextAlign.Start push this line to the left edge, while
                // the centred tagline lines above wrap their own text.
                Text(
                    text = "Inserisci i tuoi dati.",
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        fontSize = 15.sp,
                        color = AppColors.darkGrey,
                        fontWeight = FontWeight.Thin,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    textAlign = TextAlign.Start
                )

                // Each field below shows a value from uiState and only forwards edits to the view
                // model, so typed text appears only once the view model puts it back into the
                // flow. The method references are remembered per view model so each field keeps
                // one callback instance. The white indicator colours hide the outline on the white
                // container, leaving the shadow as the only edge.
                Spacer(Modifier.height(14.dp))

                // Campo Email
                OutlinedTextField(
                    value = uiState.email,
                    onValueChange = remember(viewModel) { viewModel::onEmailChanged },
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                    textStyle = TextStyle(
                        color = AppColors.darkGrey,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    placeholder = { Text("Email") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors().copy(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        cursorColor = AppColors.mainOrange,
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White,
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White
                    )
                )

                // Both email and name use ImeAction.Next, so the keyboard's action key moves focus
                // to the following field instead of submitting.
                Spacer(Modifier.height(12.dp))

                // Campo Nome
                OutlinedTextField(
                    value = uiState.name,
                    onValueChange = remember(viewModel) { viewModel::onNameChanged },
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                    textStyle = TextStyle(
                        color = AppColors.darkGrey,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    placeholder = { Text("Nome") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors().copy(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        cursorColor = AppColors.mainOrange,
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White,
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White
                    )
                )

                // The password field is the last one. Its Done action calls handleRegister
                // directly, so submitting from the keyboard does the same thing as tapping the
                // button.
                Spacer(Modifier.height(12.dp))

                // Campo Password
                OutlinedTextField(
                    value = uiState.password,
                    onValueChange = remember(viewModel) { viewModel::onPasswordChanged },
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(16.dp),
                            ambientColor = Color.Black.copy(alpha = 0.25f),
                            spotColor = Color.Black.copy(alpha = 0.25f)
                        ),
                    textStyle = TextStyle(
                        color = AppColors.darkGrey,
                        fontFamily = LocalAppFontFamily.current
                    ),
                    placeholder = { Text("Password") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { handleRegister() }),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    shape = RoundedCornerShape(16.dp),
                    colors = TextFieldDefaults.colors().copy(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        disabledContainerColor = Color.White,
                        errorContainerColor = Color.White,
                        cursorColor = AppColors.mainOrange,
                        focusedIndicatorColor = Color.White,
                        unfocusedIndicatorColor = Color.White,
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White
                    )
                )

                // Gap before either the button or the success message, whichever the branch below
                // shows.
                Spacer(Modifier.height(24.dp))

                // Set only in the onSuccess callback and never reset here, so after one success
                // the button stays replaced by the message while the fields remain editable.
                if (registered) {
                    // The message says the account waits for approval, so the screen offers no
                    // automatic move to login after success.
                    Text(
                        "Registrazione avvenuta con successo, riceverai un'email di conferma una volta che la tua richiesta verrà approvata.",
                        style = TextStyle(
                            fontSize = 14.sp,
                            color = AppColors.mainOrange,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = LocalAppFontFamily.current
                        ),
                        textAlign = TextAlign.Center
                    )
                } else {
                    // Disabled while isLoading is true, which blocks repeated taps during a
                    // request. The four equal 10dp corners give the same shape as a uniform 10dp
                    // rounding.
                    Button(
                        onClick = handleRegister,
                        modifier = Modifier
                            .width(250.dp)
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(16.dp),
                                ambientColor = Color.Black.copy(alpha = 0.25f),
                                spotColor = Color.Black.copy(alpha = 0.25f)
                            ),
                        enabled = !isRegistering,
                        shape = RoundedCornerShape(
                            topStart = 10.dp,
                            topEnd = 10.dp,
                            bottomEnd = 10.dp,
                            bottomStart = 10.dp
                        ),
                        colors = ButtonDefaults.buttonColors().copy(
                            containerColor = if (isRegistering)
                                AppColors.mainOrange.copy(alpha = 0.6f)
                            else
                                AppColors.mainOrange,
                            contentColor = Color.White
                        )
                    ) {
                        // The Row lets the label and the optional spinner sit side by side,
                        // centred vertically inside the button.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Text(
                                text = "REGISTRATI",
                                style = TextStyle(
                                    fontSize = 15.sp,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = LocalAppFontFamily.current
                                ),
                                modifier = Modifier.padding(vertical = 12.dp)
                            )

                            // When loading, an 8dp gap and a 20dp spinner are added to the right
                            // of the label. The button is 250dp wide, so the label moves left to
                            // make room rather than the button growing.
                            if (isRegistering) {
                                Spacer(Modifier.width(8.dp))
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                            }
                        }
                    }
                }

                // Spacing stays the same whether the button or the success message is shown above
                // it.
                Spacer(Modifier.height(16.dp))

                // Only the text itself is clickable, not a full-width row, so the tap target is
                // just as large as the label.
                Text(
                    text = "Hai già un account? Accedi",
                    modifier = Modifier.clickable(
                        onClick = remember(registerComponent) {
                            {
                                // Navigation is left to the component. The screen keeps no state
                                // of its own that must be cleared before leaving.
                                registerComponent.onNavigateToLogin()
                            }
                        }
                    ),
                    style = TextStyle(
                        fontSize = 13.sp,
                        color = AppColors.mainOrange,
                        fontFamily = LocalAppFontFamily.current
                    )
                )

                // Separates the login link from the partner logos at the foot of the card.
                Spacer(Modifier.height(24.dp))

                // A 350dp request wider than the card's inner width is reduced to that width, the
                // same way as the header image.
                Image(
                    painterResource(Res.drawable.partners_logo),
                    null,
                    modifier = Modifier.width(350.dp)
                )
            }

            // The second half of the even split of free height, which keeps the card centred in
            // the space above the footer logo.
            Spacer(Modifier.weight(1f))

            // Sits outside the card, so it stays at the bottom of the screen under the overlay
            // however tall the card grows.
            Image(
                painterResource(Res.drawable.powered_by_pribetia_white),
                null,
                modifier = Modifier.width(230.dp)
            )

            // Fixed bottom margin, counted before the weighted spacers share out the leftover
            // height.
            Spacer(Modifier.height(30.dp))
        }
    }
}
