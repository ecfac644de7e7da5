package com.example.hawk_wallet.ui.screens.auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.local.SavedLogin
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.model.LoginData
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.ui.screens.auth.minutesUntil
import com.example.hawk_wallet.ui.screens.auth.validateMobileNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Backend error code for a locked account. */
private const val CODE_ACCOUNT_LOCKED = "account_locked"

/** Backend error code: correct credentials, account not yet approved by an admin. */
private const val CODE_ACCOUNT_NOT_VERIFIED = "account_not_verified"

/** HTTP status that comes with [CODE_ACCOUNT_NOT_VERIFIED]. */
private const val HTTP_FORBIDDEN = 403

/** Shown when the account has not been approved yet. */
private const val ACCOUNT_NOT_APPROVED_MESSAGE =
    "Your account has not been approved yet. You can sign in once an administrator approves it."

/**
 * Drives the login screen.
 *
 * Validates both fields locally, signs in through [AuthRepository] and exposes the screen's whole
 * state — field values, per-field errors and the general error — as one [LoginUiState].
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    /**
     * Exposed read-only; every change goes through _uiState.update.
     */
    val uiState: StateFlow<LoginUiState> = _uiState

    // The credentials last picked from the saved-login offer; kept out of LoginUiState.
    private var pickedLogin: SavedLogin? = null

    // Set once the saved-login offer has been made, so it is made only once.
    private var savedLoginOffered = false

    init {
        // Remember-Me pre-fill: seed only a field the user hasn't typed into.
        viewModelScope.launch {
            val remembered = sessionManager.rememberedLoginMobile()
            if (!remembered.isNullOrBlank()) {
                // The emptiness check runs inside update, so a number the user typed before the
                // stored one finished loading is never overwritten.
                _uiState.update { current ->
                    if (current.mobileNumber.isEmpty()) current.copy(mobileNumber = remembered)
                    else current
                }
            }
        }
    }

    /**
     * Whether the screen should offer the saved logins: true only once, and only while no
     * password has been entered.
     */
    fun shouldOfferSavedLogin(): Boolean {
        val state = _uiState.value
        // This call consumes the offer: once it returns true, every later call returns false for
        // the life of this ViewModel, even if the password is emptied again.
        if (savedLoginOffered || state.password.isNotEmpty()) return false
        savedLoginOffered = true
        return true
    }

    /**
     * A saved login was picked: fills the mobile field and that login's password, and clears the
     * field errors and the general error, which described the replaced values.
     *
     * The login is not submitted here; it runs only when the user taps the login button.
     */
    fun onSavedLoginPicked(login: SavedLogin) {
        pickedLogin = login
        _uiState.update {
            it.copy(
                mobileNumber = login.mobileNumber,
                password = login.password,
                mobileError = null,
                passwordError = null,
                generalError = null,
            )
        }
    }

    /** Shows [message] as a notice. */
    fun showNotice(message: String) {
        _uiState.update { it.copy(message = message) }
    }

    /** The screen calls this on every edit of the mobile number. Clears the mobile error, the
     *  general error and any notice. */
    fun onMobileNumberChange(value: String) =
        _uiState.update {
            it.copy(mobileNumber = value, mobileError = null, generalError = null, message = null)
        }

    /** Password counterpart of [onMobileNumberChange]; clears the password error, the general
     *  error and any notice. */
    fun onPasswordChange(value: String) =
        _uiState.update {
            it.copy(password = value, passwordError = null, generalError = null, message = null)
        }

    /**
     * Signs in. Runs client-side validation for both fields first and only asks the repository
     * once both pass.
     * Ignored while a login is already in flight, so a rapid double-tap can't submit twice.
     */
    fun login() {
        val current = _uiState.value
        if (current.isLoading) return

        val mobileError = validateMobileNumber(current.mobileNumber)
        // Only blankness is checked and the password is not trimmed, so spaces around a non-blank
        // password are sent as typed.
        val passwordError = if (current.password.isBlank()) "Password is required." else null
        if (mobileError != null || passwordError != null) {
            // Validation failures are shown on their fields.
            _uiState.update {
                // Both fields are validated together so every error shows at once; a field that
                // passed gets null, dropping any stale error it had.
                it.copy(mobileError = mobileError, passwordError = passwordError)
            }
            return
        }

        // isLoading is set synchronously before the coroutine starts, so a second call arriving
        // before the request begins still hits the guard above.
        _uiState.update {
            it.copy(isLoading = true, generalError = null, message = null)
        }
        viewModelScope.launch {
            // The request uses the snapshot taken at the tap, so edits made while it is in flight
            // are not sent, and onLoginSuccess receives that same snapshot to build the
            // credentials offered for saving.
            when (val result = authRepository.login(current.mobileNumber, current.password)) {
                is ApiResult.Success -> onLoginSuccess(result.data, current)
                is ApiResult.Error -> onLoginError(result)
            }
        }
    }

    private suspend fun onLoginSuccess(data: LoginData, state: LoginUiState) {
        val changeToken = data.password_change_token
        // Both the flag and a non-blank token are required; a flag without a token falls through
        // to the access and refresh check below.
        if (data.password_change_required == true && !changeToken.isNullOrBlank()) {
            // First login on a temporary password: a ticket that routes to Change Password.
            // The entered password is cleared so it can't be re-submitted.
            _uiState.update {
                it.copy(
                    password = "",
                    isLoading = false,
                    passwordChangeTicket = PasswordChangeTicket(
                        token = changeToken,
                        expiresInSeconds = data.expires_in_seconds,
                        name = data.user.name,
                        mobileNumber = data.user.mobile_number,
                        role = data.user.role,
                    ),
                )
            }
            return
        }

        val access = data.access
        val refresh = data.refresh
        // Blank counts as missing, so an empty-string token is rejected the same as an absent one.
        if (access.isNullOrBlank() || refresh.isNullOrBlank()) {
            // The success response lacks tokens: reported as a general error instead of saving
            // a blank session.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    generalError = "Something went wrong. Please try again.",
                )
            }
            return
        }

        // Persist the session.
        sessionManager.saveSession(
            access,
            refresh,
            data.user.name,
            data.user.role,
        )
        // The mobile number is remembered for pre-filling the next login — never the password.
        sessionManager.rememberLoginMobile(data.user.mobile_number)

        // The typed credentials are offered for saving unless they are the ones just picked.
        val freshTyped = SavedLogin(
            mobileNumber = state.mobileNumber,
            password = state.password,
        )
        // A picked login that the user edited before submitting no longer equals pickedLogin, so
        // the edited credentials are offered for saving.
        _uiState.update {
            it.copy(
                isLoading = false,
                // The password is no longer needed once the login succeeded.
                password = "",
                // Routing trigger for the screen.
                loggedInRole = data.user.role,
                savedLogin = freshTyped.takeIf { freshTyped != pickedLogin },
            )
        }
    }

    private fun onLoginError(result: ApiResult.Error) {
        // Both the status and the code must match; any other 403 takes the generic error path
        // below.
        if (result.statusCode == HTTP_FORBIDDEN &&
            result.errorCode == CODE_ACCOUNT_NOT_VERIFIED
        ) {
            // Correct credentials for an account an admin has not approved yet. Not a field
            // problem; the typed password is cleared.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    password = "",
                    generalError = ACCOUNT_NOT_APPROVED_MESSAGE,
                )
            }
            return
        }

        // Field-level errors pin to their fields; the general error carries only failures no
        // field owns.
        val mobileFieldError = result.fieldErrors["mobile_number"]?.firstOrNull()
        val passwordFieldError = result.fieldErrors["password"]?.firstOrNull()
        // The locked-account message is built only when the response has no field errors; any
        // mobile or password error takes precedence and the general error stays null.
        val general = if (mobileFieldError == null && passwordFieldError == null) {
            if (result.errorCode == CODE_ACCOUNT_LOCKED) lockedMessage(result)
            else result.message
        } else null
        _uiState.update {
            it.copy(
                mobileError = mobileFieldError,
                passwordError = passwordFieldError,
                generalError = general,
                isLoading = false,
            )
        }
    }

    /**
     * A locked account reports `retry_after_seconds`, turned here into a wait time in minutes.
     * The backend's message is the fallback for a payload that carries no number.
     */
    private fun lockedMessage(result: ApiResult.Error): String {
        // The wait arrives inside fieldErrors rather than as its own property; a missing,
        // non-numeric or Int-overflowing value falls back to the backend's message.
        val retryAfter = result.fieldErrors["retry_after_seconds"]
            ?.firstOrNull()
            ?.toIntOrNull()
            ?: return result.message
        val minutes = minutesUntil(retryAfter)
        // Singular only for exactly one, so 1 reads "1 minute" while 0 and 5 read "0 minutes" and
        // "5 minutes".
        return "Too many failed login attempts. Please try again in " +
            "$minutes minute${if (minutes == 1) "" else "s"}."
    }

    /**
     * Marks the login routing trigger as handled so a recomposition doesn't navigate twice; the
     * offered login is cleared with it.
     */
    fun consumeLoggedIn() =
        _uiState.update { it.copy(loggedInRole = null, savedLogin = null) }

    /** Marks a change-password trigger as handled. */
    fun consumePasswordChangeTicket() =
        _uiState.update { it.copy(passwordChangeTicket = null) }
}
