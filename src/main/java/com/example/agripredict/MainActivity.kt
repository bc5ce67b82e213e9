/*
 * Single activity that hosts the Compose navigation graph. On creation it reapplies the persisted
 * locale and asynchronously aligns the language preference store with it. It then chains runtime
 * permission requests: notifications first, which applies only on Android 13 and above, then SMS
 * reception. The chain continues through onRequestPermissionsResult, so the SMS request starts
 * only after the notification request returns or is skipped.
 */
package com.example.agripredict

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.example.agripredict.ui.navigation.AgriPredictNavGraph
import com.example.agripredict.ui.theme.AgriPredictTheme
import com.example.agripredict.util.LocaleManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    companion object {
        /**
         * The two request codes tell the callbacks apart; only the notification code moves the
         * chain forward.
         */
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 1201
        private const val SMS_PERMISSION_REQUEST_CODE = 1202
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Vérifier et appliquer le locale persisté dans le contexte de l'Activity.
        // Ceci garantit que les ressources sont rechargées selon la langue
        // choisie par l'utilisateur lors d'une session précédente.
        val savedLocale = LocaleManager.getCurrentLocale(this)
        // Runs before setContent, so the first composition already loads resources in the saved
        // language.
        LocaleManager.setLocale(this, savedLocale)

        // S'assurer que les préférences de langue sont alignées avec le locale persisté
        val container = (applicationContext as AgriPredictApplication).container
        // Finishes after the UI may already be shown; the case-insensitive comparison means "FR"
        // against "fr" counts as equal and causes no write.
        lifecycleScope.launch {
            val dsLanguage = container.languagePreferences.selectedLanguage.first()
            if (dsLanguage.lowercase() != savedLocale.lowercase()) {
                container.languagePreferences.setLanguage(savedLocale)
            }
        }

        // The SMS request follows the notification one: a request made while another is shown is refused.
        requestNotificationPermissionIfNeeded()
        enableEdgeToEdge()
        setContent {
            AgriPredictTheme {
                val navController = rememberNavController()
                AgriPredictNavGraph(navController = navController)
            }
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the chain moves
        // straight to SMS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return requestSmsPermissionIfNeeded()
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        // An already-granted permission shows no dialog and triggers no callback, so the next step
        // has to be called directly here.
        if (granted) return requestSmsPermissionIfNeeded()
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            NOTIFICATION_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Proceeds whether notifications were granted or denied.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) requestSmsPermissionIfNeeded()
    }

    private fun requestSmsPermissionIfNeeded() {
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECEIVE_SMS
        ) == PackageManager.PERMISSION_GRANTED
        // A later result with the SMS request code is not handled further, so the chain ends here.
        if (granted) return
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECEIVE_SMS),
            SMS_PERMISSION_REQUEST_CODE
        )
    }
}
