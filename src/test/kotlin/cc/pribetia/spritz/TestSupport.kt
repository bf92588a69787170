package cc.pribetia.spritz

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cc.pribetia.spritz.data.WorkspaceAssetResponse
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stub.backend.Reading
import stub.backend.StandInBackend
import java.time.Duration

/**
 * Starts the stand-in backend on a free port for each test, points the app at it, and drives the
 * Compose UI through its semantics tree.
 */
abstract class AppTest {
    protected lateinit var backend: StandInBackend

    /** The readings and assets this test's backend serves. */
    protected open fun readings(): List<Reading> = emptyList()
    protected open fun assets() = WorkspaceAssetResponse(emptyList())

    @Before
    fun startBackend() {
        // Frames come only as the clock moves (16 ms each), so endless animations (spinners, the
        // loading shimmer, a cursor) can't keep the looper busy forever.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The native graphics look up their Java classes once, on first use: here, on the main
        // thread, rather than on an image loader's thread (where the lookup can abort the JVM).
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        // The host creates the manifest's content providers (Robolectric leaves that to the test).
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "cc.pribetia.spritz.resources.AndroidContextProvider")
        backend = StandInBackend(readings(), assets(), mapOf(USER to ("Anna" to PASSWORD)))
        val port = backend.start()
        System.setProperty("spritz.baseUrl", "http://127.0.0.1:$port/")
        System.setProperty("spritz.tileUrl", "http://127.0.0.1:$port/tiles/")
    }

    @After
    fun stopAll() {
        // Closes the activities and any window left open (a menu, a dialog), then lets the last
        // frames run: Compose's frame dispatcher is shared by the tests in this JVM.
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>).toList()
        val remove = global.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType)
        views.forEach { runCatching { remove.invoke(instance, it, true) } }
        settle(100)
        stopKoin()
        backend.stop()
    }

    protected fun prefs() = SpritzApplication.appContext.getSharedPreferences("spritz_prefs", 0)

    /** Stores tokens as a login would, so the next start refreshes them. */
    protected fun loggedIn(url: String = "/dashboard") {
        val tokens = kotlinx.coroutines.runBlocking {
            org.koin.core.context.GlobalContext.get().get<cc.pribetia.spritz.repository.ApiRepository>().login(USER, PASSWORD).getOrThrow()
        }
        prefs().edit().putString("accessToken", tokens.access).putString("refreshToken", tokens.refresh)
            .putString("username", USER).putString("currentUrl", url).commit()
    }

    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    protected fun launch(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { activities += it }.get()

    /** Runs the main looper, with its clock moving, until nothing changes for a while. */
    protected fun settle(millis: Long = 300) {
        repeat((millis / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Settles until the condition holds, failing after the timeout. */
    protected fun waitFor(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen shows: ${texts()} calls=${backend.calls} url=${prefs().getString("currentUrl", null)} nodes=${nodes().size}" }
            settle(60)
        }
        settle()
    }

    protected fun waitForText(text: String) = waitFor("\"$text\"") { texts().any { it.contains(text) } }

    /** How the date pickers describe a day, as "December 1, 2026". */
    protected fun dayLabel(day: java.time.LocalDate): String =
        day.format(java.time.format.DateTimeFormatter.ofPattern("MMMM d, yyyy", java.util.Locale.US))

    protected fun shows(text: String) = texts().any { it.contains(text) }

    /**
     * Every Compose root on screen: the activity's and those of dialogs and popups, each measured
     * and placed first (here nothing draws them, which is where a device lays them out).
     */
    private fun roots(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return views.filterIsInstance<View>().flatMap { composeViews(it) }.onEach { it.measureAndLayoutForTest() }.map { it.semanticsOwner.unmergedRootSemanticsNode }
    }

    private fun composeViews(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun nodes(): List<SemanticsNode> = roots().flatMap { all(it) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    private fun SemanticsNode.label(): String =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    protected fun texts(): List<String> = nodes().map { it.label() }.filter { it.isNotBlank() }

    /** Clicks the nearest clickable node around the first node whose text or description holds text. */
    protected fun click(text: String, index: Int = 0) {
        val node = nodes().filter { it.label().contains(text) }.getOrNull(index) ?: error("no \"$text\" on screen: ${texts()}")
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        requireNotNull(target) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Clicks the first node whose text is exactly this one (a day in a date picker, say). */
    protected fun clickExact(text: String) {
        var target: SemanticsNode? = nodes().firstOrNull { it.label() == text } ?: error("no \"$text\" on screen: ${texts()}")
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** The text field that shows this value, or else the one whose placeholder reads so. */
    private fun field(text: String): SemanticsNode {
        val fields = nodes().filter { it.config.getOrNull(SemanticsProperties.EditableText) != null }
        return fields.firstOrNull { it.config[SemanticsProperties.EditableText].text == text }
            ?: fields.firstOrNull { field -> all(field).any { it.label() == text } }
            ?: error("no field \"$text\" on screen: ${texts()}")
    }

    /** Clicks the icon button of a text field (see field): a picker's menu or dialog. */
    protected fun openField(text: String) {
        all(field(text)).first { it.config.getOrNull(SemanticsProperties.Role) == androidx.compose.ui.semantics.Role.Button }
            .config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Types into a text field (see field). */
    protected fun typeInto(field: String, text: String) {
        field(field).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    /** Clicks the header's menu icon: the icon without a description that is itself clickable. */
    protected fun clickMenuIcon() {
        nodes().first {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") && it.config.getOrNull(SemanticsActions.OnClick) != null
        }.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Types into the text field at this index among those on screen. */
    protected fun type(fieldIndex: Int, text: String) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[fieldIndex].config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    companion object {
        const val USER = "anna@farm.test"
        const val PASSWORD = "s3cret"
    }
}
