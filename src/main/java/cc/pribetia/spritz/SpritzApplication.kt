/*
 * Starts Koin with appModule at process start and keeps the application context in a static field.
 */
package cc.pribetia.spritz

import android.app.Application
import android.content.Context
import cc.pribetia.spritz.di.appModule
import org.koin.core.context.startKoin

class SpritzApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before startKoin, so appContext is already set while the modules are loaded.
        appContext = applicationContext

        startKoin {
            modules(appModule)
        }
    }

    companion object {
        lateinit var appContext: Context
            private set
    }
}
