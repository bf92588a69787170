/*
 * Supplies OkHttp as the HTTP client engine on Android.
 */
package cc.pribetia.spritz.platform

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

fun createHttpClientEngine(): HttpClientEngine =
    OkHttp.create()
