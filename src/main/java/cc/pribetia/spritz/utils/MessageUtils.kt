package cc.pribetia.spritz.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import cc.pribetia.spritz.SpritzApplication

object MessageUtils {
    /**
     * Shows a short toast; callable from any thread, since it is posted to the main one.
     */
    fun showErrorMessage(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(SpritzApplication.appContext, message, Toast.LENGTH_SHORT).show()
        }
    }
}
