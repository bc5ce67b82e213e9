/*
 * Defines every route and connects each screen's callbacks to navigation. The graph waits until
 * the auth state leaves Loading, picks the start route once, and then uses two helpers. back pops
 * one entry. restartAt clears the whole back stack before navigating, so Back cannot return to
 * login, logout, registration or the first plot form. Only the parcel form and history detail take
 * arguments.
 */
package com.example.agripredict.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.agripredict.ui.screens.about.AboutScreen
import com.example.agripredict.ui.screens.alerts.AlertsScreen
import com.example.agripredict.ui.screens.auth.AuthUiState
import com.example.agripredict.ui.screens.auth.LoginScreen
import com.example.agripredict.ui.screens.auth.PhoneVerificationScreen
import com.example.agripredict.ui.screens.auth.ProfileScreen
import com.example.agripredict.ui.screens.auth.RegisterScreen
import com.example.agripredict.ui.screens.auth.VerificationMode
import com.example.agripredict.ui.screens.auth.authViewModel
import com.example.agripredict.ui.screens.diseases.DiseasesScreen
import com.example.agripredict.ui.screens.history.HistoryDetailScreen
import com.example.agripredict.ui.screens.history.HistoryScreen
import com.example.agripredict.ui.screens.home.HomeScreen
import com.example.agripredict.ui.screens.parcelle.AddParcelleScreen
import com.example.agripredict.ui.screens.parcelle.ParcelleScreen

/** One route per screen. */
object Routes {
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val RESET_PIN = "reset_pin"
    const val HOME = "home"
    const val PROFILE = "profile"
    const val PHONE_VERIFICATION = "phone_verification"
    const val ABOUT = "about"
    const val PARCELS = "parcels"
    /** Add (no parcelleId) or edit a parcel; firstStep right after registration. */
    const val PARCEL_FORM = "parcel_form"
    const val ALERTS = "alerts"
    const val DISEASES = "diseases"
    const val HISTORY = "history"
    /**
     * The {diagnosticId} placeholder is filled by HistoryScreen's callback. With no navArgument
     * declared, it is read as a string.
     */
    const val HISTORY_DETAIL = "history/{diagnosticId}"
}

/**
 * Starts on the login screen when logged out and on the home menu when logged in; in the latter
 * case sync starts at once, as it does on login.
 */
@Composable
fun AgriPredictNavGraph(navController: NavHostController) {
    val authViewModel = authViewModel()
    val authState by authViewModel.uiState.collectAsState()
    // Nothing is drawn while the session loads, so the start route is never chosen from an
    // unsettled state.
    if (authState is AuthUiState.Loading) return
    // remember fixes the start route on the first composition after Loading. Later auth changes do
    // not alter startDestination, so login and logout move through restartAt instead.
    val startRoute = remember { if (authState is AuthUiState.LoggedIn) Routes.HOME else Routes.LOGIN }
    // Keyed on startRoute, the effect runs once when it enters the composition, and it starts sync
    // only for a session that was already logged in.
    LaunchedEffect(startRoute) { if (startRoute == Routes.HOME) authViewModel.startSyncIfLoggedIn() }

    val back: () -> Unit = { navController.popBackStack() }
    // popUpTo the graph's id with inclusive removes every entry, the start destination included,
    // so the target becomes the only screen on the stack.
    val restartAt: (String) -> Unit = { route ->
        navController.navigate(route) { popUpTo(navController.graph.id) { inclusive = true } }
    }
    NavHost(navController = navController, startDestination = startRoute) {
        composable(Routes.LOGIN) {
            LoginScreen(
                onLoggedIn = { restartAt(Routes.HOME) },
                onRegister = { navController.navigate(Routes.REGISTER) },
                onForgotPin = { navController.navigate(Routes.RESET_PIN) }
            )
        }
        // After registration the form opens with firstStep=true on a cleared stack.
        composable(Routes.REGISTER) { RegisterScreen(onRegistered = { restartAt("${Routes.PARCEL_FORM}?firstStep=true") }, onBack = back) }
        composable(Routes.RESET_PIN) {
            PhoneVerificationScreen(VerificationMode.ACCOUNT_RECOVERY, onDone = back, onBack = back)
        }
        composable(Routes.HOME) {
            HomeScreen(onNavigate = { navController.navigate(it) }, onLoggedOut = { restartAt(Routes.LOGIN) })
        }
        composable(Routes.PARCELS) {
            ParcelleScreen(
                onBack = back,
                onAddParcelle = { navController.navigate(Routes.PARCEL_FORM) },
                onEditParcelle = { navController.navigate("${Routes.PARCEL_FORM}?parcelleId=$it") }
            )
        }
        // Both arguments are optional query parameters, so "parcel_form" alone matches with
        // parcelleId null and firstStep false, and "parcel_form?parcelleId=abc" opens the edit
        // form.
        composable(
            "${Routes.PARCEL_FORM}?parcelleId={parcelleId}&firstStep={firstStep}",
            arguments = listOf(
                navArgument("parcelleId") { type = NavType.StringType; nullable = true },
                navArgument("firstStep") { type = NavType.BoolType; defaultValue = false }
            )
        ) { entry ->
            val firstStep = entry.arguments?.getBoolean("firstStep") == true
            // In the first-step flow, Back and Done both go home on a cleared stack, because
            // nothing lies behind this screen. Otherwise both simply pop.
            val done: () -> Unit = if (firstStep) ({ restartAt(Routes.HOME) }) else back
            AddParcelleScreen(entry.arguments?.getString("parcelleId"), firstStep, onBack = done, onDone = done)
        }
        composable(Routes.ALERTS) {
            AlertsScreen(onBack = back, onVerifyPhone = { navController.navigate(Routes.PHONE_VERIFICATION) })
        }
        composable(Routes.PROFILE) {
            ProfileScreen(onVerifyPhone = { navController.navigate(Routes.PHONE_VERIFICATION) }, onBack = back)
        }
        composable(Routes.PHONE_VERIFICATION) {
            // The same screen serves two modes: cloud sync here, and account recovery under
            // RESET_PIN.
            PhoneVerificationScreen(VerificationMode.CLOUD_SYNC, onDone = back, onBack = back)
        }
        composable(Routes.ABOUT) { AboutScreen(onBack = back) }
        composable(Routes.DISEASES) { DiseasesScreen(onNavigateBack = back) }
        composable(Routes.HISTORY) {
            // Builds "history/<id>" to match HISTORY_DETAIL's pattern.
            HistoryScreen(onNavigateBack = back, onNavigateToDetail = { navController.navigate("history/$it") })
        }
        // A missing argument becomes an empty id rather than a null.
        composable(Routes.HISTORY_DETAIL) { entry ->
            HistoryDetailScreen(entry.arguments?.getString("diagnosticId").orEmpty(), onNavigateBack = back)
        }
    }
}
