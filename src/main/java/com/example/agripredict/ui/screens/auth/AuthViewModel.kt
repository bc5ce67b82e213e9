/*
 * Runs every account action and publishes its outcome through three StateFlows: uiState for the
 * session and action errors, profileState for profile edits, and otpSent for the phone step. Each
 * action launches in viewModelScope. The current user is found by the id stored in the session
 * preferences and loaded from the local user DAO. Success callbacks are called only after the
 * flows are updated. A session is always opened by saving it, starting sync and then publishing
 * LoggedIn, and logout undoes those steps in the reverse order. authViewModel creates instances
 * from the application's container, and its owner and key let a screen ask for its own instance.
 */
package com.example.agripredict.ui.screens.auth

import android.app.Application
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.di.AppContainer
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import com.example.agripredict.domain.usecase.ResetPinUseCase
import com.example.agripredict.domain.usecase.VerifyPhoneUseCase
import com.example.agripredict.domain.util.PinHasher
import com.example.agripredict.sync.SyncWorker
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Account jobs: registration, login, logout, phone verification, PIN reset and profile update.
 * Sync starts once a session opens and stops when it closes.
 */
class AuthViewModel(
    private val container: AppContainer,
    private val application: Application
) : ViewModel() {

    /**
     * The value is Loading only until init has read the saved session. Because fail overwrites
     * whatever is here, a failed action made while logged in replaces LoggedIn with Error.
     */
    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Loading)
    val uiState: StateFlow<AuthUiState> = _uiState

    /**
     * Profile edits report here rather than through uiState, so a rejected name or PIN never
     * replaces the session state.
     */
    private val _profileState = MutableStateFlow<ProfileUpdateState>(ProfileUpdateState.Idle)
    val profileState: StateFlow<ProfileUpdateState> = _profileState

    /**
     * This becomes true when an OTP request does not return Error, and it makes the code fields
     * appear. It is cleared only after a verification or PIN reset succeeds.
     */
    private val _otpSent = MutableStateFlow(false)
    val otpSent: StateFlow<Boolean> = _otpSent

    /**
     * These are getters, so each use reads the property from the container again instead of
     * keeping a copy.
     */
    private val session get() = container.sessionPreferences
    private val userDao get() = container.database.userDao()

    init {
        viewModelScope.launch {
            val userId = session.getUserId()
            // Both the logged-in flag and a stored id are required. For example, if the flag is
            // true but no id is stored, the state becomes LoggedOut.
            _uiState.value = if (session.isLoggedIn.first() && userId != null) {
                AuthUiState.LoggedIn(userId, session.userName.first())
            } else {
                AuthUiState.LoggedOut
            }
        }
    }

    /**
     * This starts two things, the background worker schedule and the container's scheduler. Logout
     * stops exactly this pair.
     */
    fun startSync() {
        SyncWorker.schedule(application)
        container.syncScheduler.start()
    }

    /** The state read at start may be stale (after a logout elsewhere): the session decides. */
    fun startSyncIfLoggedIn() {
        // first() takes a single current value of the flag. When that value is false, nothing is
        // scheduled.
        viewModelScope.launch { if (session.isLoggedIn.first()) startSync() }
    }

    /**
     * The session is written before LoggedIn is published, so anything that reacts to LoggedIn
     * finds the id already stored.
     */
    private suspend fun openSession(user: UserEntity) {
        session.saveSession(user.id, user.nomPrenom)
        startSync()
        _uiState.value = AuthUiState.LoggedIn(user.id, user.nomPrenom)
    }

    private fun fail(message: String) {
        _uiState.value = AuthUiState.Error(message)
    }

    fun register(username: String, nomPrenom: String, pin: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // onSuccess runs only after openSession has finished, so the screen navigates once the
            // state is already LoggedIn.
            when (val result = container.offlineRegisterUseCase.execute(username, nomPrenom, pin)) {
                is OfflineRegisterUseCase.Result.Success -> {
                    openSession(result.user)
                    onSuccess()
                }
                is OfflineRegisterUseCase.Result.Error -> fail(result.message)
            }
        }
    }

    fun login(username: String, pin: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Only the username is trimmed, and the PIN is checked exactly as typed. An unknown
            // user and a wrong PIN give the same message.
            val user = userDao.getByUsername(username.trim())
            if (user == null || !PinHasher.verify(pin, user.pinHash)) {
                fail(application.getString(R.string.auth_login_failed))
                return@launch
            }
            openSession(user)
            onSuccess()
        }
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // The session is cleared first, then both sync mechanisms are stopped, then LoggedOut
            // is published, and onDone runs last.
            session.clearSession()
            SyncWorker.cancel(application)
            container.syncScheduler.stop()
            _uiState.value = AuthUiState.LoggedOut
            onDone()
        }
    }

    /** Sends the OTP for either mode: both verify it with the same purpose. */
    fun requestOtp(country: Country, number: String) {
        viewModelScope.launch {
            // The full number is the country code followed directly by the typed digits, with no
            // separator. Every result other than Error counts as a successful send.
            when (val result = container.verifyPhoneUseCase.requestOtp(country.code + number)) {
                is VerifyPhoneUseCase.Result.Error -> fail(result.message)
                else -> _otpSent.value = true
            }
        }
    }

    fun verifyPhone(country: Country, number: String, code: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // When no one is logged in the id is empty, no user is looked up, and the name sent is
            // empty.
            val userId = session.getUserId().orEmpty()
            val user = if (userId.isBlank()) null else userDao.getById(userId)
            // If no sync status row exists, a fresh random UUID is generated here and not stored,
            // so each such call sends a different one.
            val deviceUuid = container.database.syncStatusDao().get()?.deviceUuid
                ?: UUID.randomUUID().toString()
            val result = container.verifyPhoneUseCase.verifyAndLink(
                phoneNumber = country.code + number,
                otpCode = code.trim(),
                deviceUuid = deviceUuid,
                nomPrenom = user?.nomPrenom.orEmpty(),
                currentUserId = userId
            )
            // Both success results become the same pair of farmer UUID and name. Error publishes
            // its message and ends the coroutine, and OtpSent ends it with no state change.
            val (farmerUuid, userName) = when (result) {
                is VerifyPhoneUseCase.Result.AccountLinked -> result.farmerUuid to result.userName
                is VerifyPhoneUseCase.Result.NewAccountCreated -> result.farmerUuid to result.userName
                is VerifyPhoneUseCase.Result.Error -> return@launch fail(result.message)
                VerifyPhoneUseCase.Result.OtpSent -> return@launch
            }
            // The farmer UUID is the user's id from now on.
            session.saveSession(farmerUuid, userName)
            // A failed push token upload is caught and logged, so the cloud link still completes.
            runCatching { syncPushTokenAfterCloudLink(container, this@AuthViewModel) }
                .onFailure { Log.w(TAG, "Token FCM non envoyé: ${it.message}") }
            // Once the new session is saved, a sync is requested right away. Then the code step is
            // hidden, Verified is published and the callback runs.
            SyncWorker.syncNow(application)
            _otpSent.value = false
            _uiState.value = AuthUiState.Verified
            onSuccess()
        }
    }

    /**
     * The time is recorded only when the repository reports the token as registered. A failed
     * attempt leaves the last sync time unchanged.
     */
    suspend fun syncPushTokenValue(container: AppContainer, deviceUuid: String, token: String) {
        val synced = container.syncRepository.registerPushToken(
            RegisterPushTokenRequest(deviceId = deviceUuid, fcmToken = token)
        )
        if (synced) container.sessionPreferences.setLastFcmTokenSyncAt(System.currentTimeMillis())
    }

    fun resetPin(
        country: Country,
        number: String,
        code: String,
        newPin: String,
        confirmPin: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            // Both PINs go to the use case unchecked, so the use case applies the PIN rules. On
            // success the code step is hidden, but uiState is left as it was.
            val result = container.resetPinUseCase.execute(country.code + number, code.trim(), newPin, confirmPin)
            when (result) {
                is ResetPinUseCase.Result.Success -> {
                    _otpSent.value = false
                    onSuccess()
                }
                is ResetPinUseCase.Result.Error -> fail(result.message)
            }
        }
    }

    /**
     * This returns null when no id is stored or when no row matches that id.
     */
    private suspend fun currentUser(): UserEntity? = session.getUserId()?.let { userDao.getById(it) }

    fun updateName(rawName: String) {
        viewModelScope.launch {
            val name = rawName.trim()
            val user = currentUser()
            // The name is trimmed before its length is counted. For example, " A " becomes "A",
            // which has length 1 and is rejected. A missing user gets the same name-too-short
            // message.
            if (user == null || name.length < 2) {
                _profileState.value = ProfileUpdateState.Error(application.getString(R.string.profile_name_too_short))
                return@launch
            }
            _profileState.value = ProfileUpdateState.Loading
            // The database row, the session name and uiState are updated in that order, so later
            // reads of any of them see the new name.
            userDao.update(user.copy(nomPrenom = name))
            session.saveSession(user.id, name)
            _uiState.value = AuthUiState.LoggedIn(user.id, name)
            _profileState.value = ProfileUpdateState.Success
        }
    }

    fun changePin(currentPin: String, newPin: String, confirmPin: String) {
        viewModelScope.launch {
            val user = currentUser()
            // The checks run in order and the first failure wins. For example, a wrong current PIN
            // together with a new PIN of "12" reports only WRONG_PIN, which is the only error that
            // carries a code.
            _profileState.value = when {
                user == null || !PinHasher.verify(currentPin, user.pinHash) ->
                    ProfileUpdateState.Error(application.getString(R.string.pin_wrong_current), "WRONG_PIN")
                newPin.length != 4 || !newPin.all { it.isDigit() } ->
                    ProfileUpdateState.Error(application.getString(R.string.pin_format))
                newPin != confirmPin ->
                    ProfileUpdateState.Error(application.getString(R.string.pin_mismatch))
                else -> {
                    // Only the stored hash changes. The session and uiState stay as they were.
                    userDao.update(user.copy(pinHash = PinHasher.hash(newPin)))
                    ProfileUpdateState.PasswordChanged
                }
            }
        }
    }

    companion object {
        private const val TAG = "AuthViewModel"
    }
}

/** The AuthViewModel of the current screen (or of [owner]), made from the application's container. */
@Composable
fun authViewModel(
    owner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current),
    key: String? = null
): AuthViewModel {
    // viewModel returns the existing instance for this owner and key, and the factory runs only
    // the first time. A different key gives a separate instance with its own flows.
    val app = LocalContext.current.applicationContext as AgriPredictApplication
    return viewModel(owner, key, viewModelFactory { initializer { AuthViewModel(app.container, app) } })
}
