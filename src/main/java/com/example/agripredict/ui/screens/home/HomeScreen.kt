/*
 * Builds the post-login menu as a column of full-width buttons inside FormScaffold, each sending a
 * Routes constant to onNavigate. The session user name and the unread push alert count are read
 * straight from the app container. Logout is delegated to the auth ViewModel, which receives
 * onLoggedOut.
 */
package com.example.agripredict.ui.screens.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.R
import com.example.agripredict.ui.navigation.Routes
import com.example.agripredict.ui.screens.auth.FormScaffold
import com.example.agripredict.ui.screens.auth.authViewModel

/** The menu shown once logged in: one entry per screen, and logout. */
@Composable
fun HomeScreen(onNavigate: (String) -> Unit, onLoggedOut: () -> Unit) {
    val container = (LocalContext.current.applicationContext as AgriPredictApplication).container
    val viewModel = authViewModel()
    // Starts as an empty string, so the greeting is shown with no name until the first stored
    // value arrives.
    val userName by container.sessionPreferences.userName.collectAsState(initial = "")
    // remember keeps the same Flow across recompositions. Without it, each recomposition would
    // create a new flow, and collectAsState would restart collecting and fall back to 0.
    val unread by remember { container.alerteDao.observeUnreadPushCount() }.collectAsState(initial = 0)
    FormScaffold(title = stringResource(R.string.app_name), onBack = null) {
        Text(stringResource(R.string.home_greeting, userName))
        MenuButton(stringResource(R.string.parcelle_title)) { onNavigate(Routes.PARCELS) }
        MenuButton(stringResource(R.string.nav_diseases)) { onNavigate(Routes.DISEASES) }
        MenuButton(stringResource(R.string.history_title)) { onNavigate(Routes.HISTORY) }
        Button(onClick = { onNavigate(Routes.ALERTS) }, modifier = Modifier.fillMaxWidth()) {
            // The badge appears only for a positive count and shows the raw number, so 3 unread
            // alerts show "3".
            BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) {
                Text(stringResource(R.string.nav_alerts))
            }
        }
        MenuButton(stringResource(R.string.nav_profile)) { onNavigate(Routes.PROFILE) }
        MenuButton(stringResource(R.string.nav_about)) { onNavigate(Routes.ABOUT) }
        OutlinedButton(onClick = { viewModel.logout(onLoggedOut) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.auth_logout))
        }
    }
}

@Composable
private fun MenuButton(label: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
}
