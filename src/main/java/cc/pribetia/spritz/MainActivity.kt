/*
 * Android entry point that hosts the shared App composable as the activity's content.
 */
package cc.pribetia.spritz

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is switched on before the superclass onCreate runs.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent { App() }
    }
}

/**
 * Renders the same App composable for the IDE preview without starting the activity.
 */
@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
