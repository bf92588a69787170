/*
 * Registers the app's Koin dependency graph. It holds one shared Ktor HttpClient configured for
 * JSON, and single instances of the network service and repositories, each bound to its interface.
 * View models are built new on each lookup. Koin fills every constructor from the container when a
 * type is first requested.
 */
package cc.pribetia.spritz.di

import cc.pribetia.spritz.RootViewModel
import cc.pribetia.spritz.feature.automation.AddAutomationViewModel
import cc.pribetia.spritz.feature.consumption.ConsumptionViewModel
import cc.pribetia.spritz.feature.dashboard.DashboardViewModel
import cc.pribetia.spritz.feature.data.DataViewModel
import cc.pribetia.spritz.feature.fieldsensor.FieldSensorViewModel
import cc.pribetia.spritz.feature.login.LoginViewModel
import cc.pribetia.spritz.feature.register.RegisterViewModel
import cc.pribetia.spritz.network.ApiService
import cc.pribetia.spritz.network.ApiServiceImpl
import cc.pribetia.spritz.platform.createHttpClientEngine
import cc.pribetia.spritz.repository.ApiRepository
import cc.pribetia.spritz.repository.ApiRepositoryImpl
import cc.pribetia.spritz.repository.PreferenceRepository
import cc.pribetia.spritz.repository.PreferenceRepositoryImpl
import cc.pribetia.spritz.viewmodels.MainContainerViewModel
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    // One client serves the whole container; its engine comes from createHttpClientEngine.
    single {
        HttpClient(createHttpClientEngine()) {
            // A 4xx or 5xx reply throws (ClientRequestException, ServerResponseException) instead
            // of reaching the caller as success.
            expectSuccess = true
            install(ContentNegotiation) {
                json(Json {
                    // Response fields with no matching property are skipped rather than failing
                    // decoding.
                    ignoreUnknownKeys = true
                    // Properties still at their default values are written into request bodies
                    // anyway.
                    encodeDefaults = true
                })
            }

            // Requests made with a relative path are resolved against this base.
            defaultRequest {
                // The backend's address: the system property spritz.baseUrl, if set.
                url(System.getProperty("spritz.baseUrl") ?: "https://api.example/")
            }
        }
    }

    // Each implementation is created once and handed out wherever its interface type is requested;
    // its constructor arguments come from the container.
    singleOf(::ApiServiceImpl) bind ApiService::class
    singleOf(::ApiRepositoryImpl) bind ApiRepository::class
    singleOf(::PreferenceRepositoryImpl) bind PreferenceRepository::class

    // factoryOf builds a fresh instance on every lookup, so no view model instance is shared
    // between callers.
    factoryOf(::RootViewModel)

    factoryOf(::AddAutomationViewModel)
    factoryOf(::LoginViewModel)
    factoryOf(::RegisterViewModel)
    factoryOf(::ConsumptionViewModel)
    factoryOf(::DashboardViewModel)
    factoryOf(::DataViewModel)
    factoryOf(::FieldSensorViewModel)
    factoryOf(::MainContainerViewModel)
}
