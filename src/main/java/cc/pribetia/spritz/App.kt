/*
 * Builds the root navigation component once per activity and draws the screen for whichever child
 * is active in its stack, inside the Koin context and the app theme. RootComponent owns the stack
 * and App only reads it. Each screen receives the component carried by its child, and menu screens
 * also get the MenuItem matching their child type.
 */
package cc.pribetia.spritz

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import cc.pribetia.spritz.data.MenuItem
import cc.pribetia.spritz.feature.automation.AddAutomationScreen
import cc.pribetia.spritz.feature.consumption.ConsumptionScreen
import cc.pribetia.spritz.feature.dashboard.DashboardScreen
import cc.pribetia.spritz.feature.data.DataScreen
import cc.pribetia.spritz.feature.fieldsensor.FieldSensorScreen
import cc.pribetia.spritz.feature.lca.LcaScreen
import cc.pribetia.spritz.feature.login.LoginScreen
import cc.pribetia.spritz.feature.register.RegisterScreen
import cc.pribetia.spritz.feature.splash.SplashScreen
import cc.pribetia.spritz.ui.theme.montserratFontFamily
import com.arkivanov.decompose.defaultComponentContext
import com.arkivanov.decompose.extensions.compose.stack.Children
import org.koin.compose.KoinContext

/**
 * The app's root: builds the navigation on the activity's component context (it lives as long
 * as the activity) and shows one screen per child of its stack.
 */
@Composable
fun App() {
    // The cast throws if App is hosted by anything other than a ComponentActivity, which
    // defaultComponentContext needs.
    val activity = LocalContext.current as ComponentActivity
    // remember keeps a single RootComponent across recompositions; without it, every redraw would
    // build a fresh component with a new stack.
    val root = remember { RootComponent(activity.defaultComponentContext()) }
    // Binds the screens' Koin lookups to the Koin that SpritzApplication started.
    KoinContext {
        // Every screen below reads its font through LocalAppFontFamily, which is set here to
        // montserratFontFamily.
        AppTheme(montserratFontFamily) {
            // Children draws the active child of root.stack and redraws whenever the stack
            // changes, so moving to a new screen needs only a stack change in RootComponent.
            Children(stack = root.stack) { child ->
                when (val instance = child.instance) {
                    is RootComponent.Child.Splash -> SplashScreen()
                    is RootComponent.Child.Login -> LoginScreen(instance.loginComponent)
                    is RootComponent.Child.Register -> RegisterScreen(instance.registerComponent)
                    is RootComponent.Child.Dashboard -> DashboardScreen(instance.menuComponent, MenuItem.DASHBOARD)
                    is RootComponent.Child.Fields -> FieldSensorScreen(instance.menuComponent, MenuItem.FIELDS)
                    is RootComponent.Child.AddAutomation -> AddAutomationScreen(instance.menuComponent, MenuItem.ADD_AUTOMATION)
                    is RootComponent.Child.Consumption -> ConsumptionScreen(instance.menuComponent, MenuItem.CONSUMPTION)
                    is RootComponent.Child.Data -> DataScreen(instance.menuComponent, MenuItem.DATA)
                    is RootComponent.Child.Lca -> LcaScreen(instance.menuComponent, MenuItem.LCA)
                }
            }
        }
    }
}
