/*
 * Builds the app's root navigation: a single-screen stack of pages driven by a Decompose
 * StackNavigation and kept in step with the browser URL hash. At creation the stack shows only
 * Splash while a coroutine checks the stored tokens, refreshes them through ApiRepository and then
 * replaces the stack with the page the URL names. Later changes come from the menu, login and
 * register callbacks and from hash-change events. Each of these updates the URL and swaps the
 * visible page. The child factory turns each Config into a Child that wraps a fresh page
 * component.
 */
package cc.pribetia.spritz

import cc.pribetia.spritz.platform.PlatformNavigation
import cc.pribetia.spritz.repository.ApiRepository
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.value.Value
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Delegates ComponentContext to the given context, so lifecycle and state registries belong to the
 * host; KoinComponent enables the injected repository below.
 */
class RootComponent(
    componentContext: ComponentContext,
) : ComponentContext by componentContext , KoinComponent {

    /**
     * Single source for every stack change; menu, login, register and hash callbacks all push
     * through it.
     */
    private val navigation = StackNavigation<Config>()
    private val platformNavigation = PlatformNavigation()
    /**
     * Resolved lazily by Koin on first use, which is the token refresh in getInitialConfig.
     */
    private val apiRepository: ApiRepository by inject()

    /**
     * One shared MenuComponent built with the root context and handed to every page that shows the
     * menu. Each callback sets the URL first, then replaces only the top entry, e.g. [Dashboard]
     * becomes [] + Fields = [Fields], so the stack stays one deep.
     */
    private val menuComponent =
        MenuComponent(
            componentContext = componentContext,
            onNavigateDashboard = {
                platformNavigation.updateUrl("/dashboard")
                navigation.navigate { it.dropLast(1) + Config.Dashboard }
            },
            onNavigateConsumption = {
                platformNavigation.updateUrl("/consumption")
                navigation.navigate { it.dropLast(1) + Config.Consumption }
            },
            onNavigateFields = {
                platformNavigation.updateUrl("/fields")
                navigation.navigate { it.dropLast(1) + Config.Fields }
            },
            onNavigateLca = {
                platformNavigation.updateUrl("/lca")
                navigation.navigate { it.dropLast(1) + Config.Lca }
            },
            onNavigateData = {
                platformNavigation.updateUrl("/data")
                navigation.navigate { it.dropLast(1) + Config.Data }
            },
            onNavigateAddAutomation = {
                platformNavigation.updateUrl("/add-automation")
                navigation.navigate { it.dropLast(1) + Config.AddAutomation }
            },
            onLogout = {
                platformNavigation.updateUrl("/login")
                navigation.navigate { it.dropLast(1) + Config.Login }
            },
        )

    // The stack is not persisted: saving yields nothing and restoring falls back to the initial stack
    val stack: Value<ChildStack<Config, Child>> =
        childStack(
            source = navigation,
            initialStack = {
                listOf(Config.Splash)
            },
            saveStack = { _ -> null },
            restoreStack = { _ -> null },
            handleBackButton = true,
            childFactory = ::child,
        )

    init {
        // Replaces the whole stack with the page the new hash names. Because getConfigFromUrl
        // checks for a token, any hash change while logged out lands on Login.
        platformNavigation.addHashChangeListener{
            val target = getConfigFromUrl()
            navigation.navigate { listOf(target) }
        }

        // Runs once at creation, on the main thread where Decompose navigates (the refresh
        // suspends, it does not block). Until it finishes, the stack shows only Splash, and its
        // result replaces the whole stack.
        CoroutineScope(Dispatchers.Main).launch {
            val initialConfig = getInitialConfig()
            navigation.navigate { listOf(initialConfig) }
        }
    }

    private suspend fun getInitialConfig(): Config {
        val url = platformNavigation.currentUrl.removePrefix("#")
        // Runs before the token check, so it happens on every start whether or not the user is
        // logged in.
        platformNavigation.clearDates()

        // Without a stored access token the refresh call is skipped entirely.
        if (!hasAccessToken()) {
            platformNavigation.updateUrl("/login")
            return Config.Login
        }

        // getOrThrow turns a failed Result into an exception, so network and auth failures both
        // reach the catch below.
        return try {
            // Show splash while refreshing tokens
            val response = apiRepository.refresh(platformNavigation.refreshToken).getOrThrow()
            // Update tokens in storage
            platformNavigation.saveAccessToken(response.access)
            // Both tokens are stored before the URL is read, so the token check inside
            // getConfigFromUrl runs against the refreshed state.
            platformNavigation.saveRefreshToken(response.refresh)

            val target = getConfigFromUrl()
            // A logged-in user is not left on Login. Both "#/login" and an unknown hash such as
            // "#/foo" map to Login, so both are redirected to Dashboard here.
            if (target != Config.Login) {
                target
            } else {
                platformNavigation.updateUrl("/dashboard")
                Config.Dashboard
            }

        } catch (e: Exception) {
            // Any exception, not just an auth error, logs the user out to Login.
            println("Token refresh failed: ${e.message}")
            platformNavigation.updateUrl("/login")
            Config.Login
        }
    }

    private fun hasAccessToken(): Boolean {
        return platformNavigation.hasAccessToken()
    }

    /**
     * Strips one leading '#', so "#/fields" becomes "/fields" and maps to Fields. Unmatched paths
     * fall back to Login. No path maps to Splash.
     */
    private fun getConfigFromUrl(): Config {
        val url = platformNavigation.currentUrl.removePrefix("#")

        // The token check comes before the path match, so without a token even "/register"
        // resolves to Login.
        if (!hasAccessToken()) {
            platformNavigation.updateUrl("/login")
            return Config.Login
        }

        return when(url) {
            "/dashboard" -> Config.Dashboard
            "/consumption" -> Config.Consumption
            "/add-automation" -> Config.AddAutomation
            "/fields" -> Config.Fields
            "/lca" -> Config.Lca
            "/data" -> Config.Data
            "/login" -> Config.Login
            "/register" -> Config.Register
            else -> Config.Login
        }
    }

    /**
     * Called by childStack for each config entering the stack. It creates a new page component
     * with the child's own context, so page state lasts only while that entry is on the stack.
     */
    private fun child(
        config: Config,
        componentContext: ComponentContext,
    ): Child =
        when(config) {
            Config.Dashboard -> Child.Dashboard(
                DashboardComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )

            // Splash carries no component and is only reachable through the initial stack.
            Config.Splash -> Child.Splash()

            Config.AddAutomation -> Child.AddAutomation(
                AddAutomationComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )

            // Login and Register are built without the menu. Their callbacks swap the top entry
            // the same way the menu callbacks do.
            Config.Login -> Child.Login(
                LoginComponent(
                    componentContext = componentContext,
                    onLogin = {
                        platformNavigation.updateUrl("/dashboard")
                        navigation.navigate { it.dropLast(1) + Config.Dashboard }
                    },
                    onNavigateToRegister = {
                        platformNavigation.updateUrl("/register")
                        navigation.navigate { it.dropLast(1) + Config.Register }
                    }
                )
            )
            // Both callbacks lead to Login, so registering does not sign the user in.
            Config.Register -> Child.Register(
                RegisterComponent(
                    componentContext = componentContext,
                    onRegistered = {
                        platformNavigation.updateUrl("/login")
                        navigation.navigate { it.dropLast(1) + Config.Login }
                    },
                    onNavigateToLogin = {
                        platformNavigation.updateUrl("/login")
                        navigation.navigate { it.dropLast(1) + Config.Login }
                    }
                )
            )

            Config.Fields -> Child.Fields(
                FieldsComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )
            Config.Lca -> Child.Lca(
                LcaComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )
            Config.Data -> Child.Data(
                DataComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )

            Config.Consumption -> Child.Consumption(
                ConsumptionComponent(
                    componentContext = componentContext,
                ),
                menuComponent = menuComponent
            )
        }

    /**
     * The UI switches on this type. Dashboard, Consumption, Fields, Lca, Data and AddAutomation
     * each carry the shared menuComponent alongside their page component; Login, Register and
     * Splash carry none.
     */
    sealed class Child {
        class Dashboard(
            val dashboardComponent: DashboardComponent,
            val menuComponent: MenuComponent
        ) : Child()

        class Consumption(
            val consumptionComponent: ConsumptionComponent,
            val menuComponent: MenuComponent
        ) : Child()

        class Fields(
            val fieldsComponent: FieldsComponent,
            val menuComponent: MenuComponent
        ) : Child()

        class Lca(
            val lcaComponent: LcaComponent,
            val menuComponent: MenuComponent
        ) : Child()

        class Data(
            val dataComponent: DataComponent,
            val menuComponent: MenuComponent
        ) : Child()
        class AddAutomation(
            val addAutomationComponent: AddAutomationComponent,
            val menuComponent: MenuComponent
        ) : Child()

        class Login(val loginComponent: LoginComponent) : Child()

        class Register(val registerComponent: RegisterComponent) : Child()

        class Splash() : Child()
    }

    /**
     * Parameterless data objects, so equality is by identity and each page can appear in the stack
     * without arguments. Since the stack is not saved, none of them needs to be serializable.
     */
    sealed interface Config {
        data object Consumption : Config
        data object Dashboard : Config
        data object Splash : Config
        data object Login : Config
        data object AddAutomation : Config
        data object Register : Config
        data object Fields : Config
        data object Lca : Config
        data object Data : Config
    }
}
