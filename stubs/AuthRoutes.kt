// Stand-in for the wallet backend: sign-in, sessions, password recovery, profile and app updates.
package com.example.hawk_wallet.stubs

import com.example.hawk_wallet.data.remote.model.LoginData
import com.example.hawk_wallet.data.remote.model.ProfileDto
import com.example.hawk_wallet.data.remote.model.TokenPairDto
import com.example.hawk_wallet.data.remote.model.UpdateCheckDto
import com.example.hawk_wallet.data.remote.model.UserDto

private val MOBILE = Regex("^[6-9]\\d{9}$")
private const val MAX_FAILED_LOGINS = 5
private const val LOCK_SECONDS = 15 * 60L

fun requireMobile(value: String?, field: String = "mobile_number"): String {
    if (value.isNullOrBlank()) throw invalid(field, "Mobile number is required.")
    if (!MOBILE.matches(value)) throw invalid(field, "Enter a valid 10-digit mobile number.")
    return value
}

/** The app's own password rules, checked again here. */
fun requireNewPassword(password: String?, confirm: String?, field: String, confirmField: String): String {
    val problem = when {
        password.isNullOrBlank() -> "Password is required."
        password.length < 8 -> "Password must be at least 8 characters."
        password.all { it.isDigit() } -> "Password cannot be entirely numeric."
        else -> null
    }
    if (problem != null) throw invalid(field, problem)
    if (confirm != password) throw invalid(confirmField, "Passwords do not match.")
    return password!!
}

fun userDto(u: User) = UserDto(u.id, u.name, u.mobile, u.role)

fun Backend.authRoutes() {
    route("POST", "api/auth/login/", Access.ANONYMOUS) { c ->
        val mobile = requireMobile(c.str("mobile_number"))
        val password = c.str("password")
        if (password.isNullOrEmpty()) throw invalid("password", "Password is required.")
        val user = state.users.firstOrNull { it.mobile == mobile }
        val wrong = ApiError(401, "Incorrect mobile number or password.", "invalid_credentials")
        if (user == null) throw wrong
        val t = now()
        user.lockedUntil?.takeIf { it.isAfter(t) }?.let {
            throw ApiError(403, "Too many failed attempts. Try again later.", "account_locked",
                mapOf("retry_after_seconds" to listOf(it.epochSecond - t.epochSecond)))
        }
        val temporary = user.tempPassword != null && user.tempPassword == password && user.tempExpires?.isAfter(t) == true
        if (!temporary && user.password != password) {
            user.failedLogins++
            if (user.failedLogins >= MAX_FAILED_LOGINS) {
                user.failedLogins = 0
                user.lockedUntil = t.plusSeconds(LOCK_SECONDS)
                throw ApiError(403, "Too many failed attempts. Try again later.", "account_locked",
                    mapOf("retry_after_seconds" to listOf(LOCK_SECONDS)))
            }
            throw wrong
        }
        user.failedLogins = 0
        if (!user.verified) throw ApiError(403, "Your account is waiting for approval by an admin.", "account_not_verified")
        if (!user.active) throw ApiError(403, "This account has been deactivated. Contact support.", "account_inactive")
        c.user = user
        if (temporary) {
            val ticket = state.token()
            state.changeTokens[ticket] = user.id to t.plusSeconds(CHANGE_TOKEN_SECONDS.toLong())
            state.recoveries.filter { it.user == user && it.status == "APPROVED" }.forEach { it.tempState = "IN_USE" }
            state.audit(c, "auth.temporary_login", "user", user.id)
            return@route Ok(LoginData(user = userDto(user), password_change_required = true, password_change_token = ticket,
                expires_in_seconds = CHANGE_TOKEN_SECONDS), "Set a new password to continue.")
        }
        val tokens = state.issueTokens(user)
        state.audit(c, "auth.login", "user", user.id)
        Ok(LoginData(tokens["access"], tokens["refresh"], userDto(user)), "Signed in.")
    }

    route("POST", "api/auth/logout/", Access.ANONYMOUS) { c ->
        state.sessions.firstOrNull { it.refresh == c.str("refresh") && !it.revoked }?.let { it.revoked = true }
        Ok(emptyMap<String, Any>(), "Signed out.")
    }

    route("POST", "api/auth/token/refresh/", Access.ANONYMOUS) { c ->
        val tokens = state.refresh(c.str("refresh"), c.long("idle_seconds"))
        TokenPairDto(tokens.getValue("access"), tokens.getValue("refresh"))
    }

    route("POST", "api/auth/password-recovery/", Access.ANONYMOUS) { c ->
        val mobile = requireMobile(c.str("mobile_number"))
        val user = state.users.firstOrNull { it.mobile == mobile && it.active }
        if (user != null && state.recoveries.none { it.user == user && it.status == "PENDING" }) {
            state.recoveries += Recovery(state.next("recovery"), user, now(), c.ip)
        }
        Ok(emptyMap<String, Any>(), "If this number is registered, your request has been sent to our team. They will contact you to verify it is you.")
    }

    route("POST", "api/auth/password-recovery/complete/", Access.ANONYMOUS) { c ->
        val ticket = c.header("Authorization")?.removePrefix("Bearer ")
        val (userId, expires) = state.changeTokens[ticket]?.takeIf { it.second.isAfter(now()) }
            ?: throw ApiError(401, "This password reset has expired. Sign in with your temporary password again.", "password_change_token_invalid")
        val user = state.user(userId)!!
        user.password = requireNewPassword(c.str("new_password"), c.str("confirm_password"), "new_password", "confirm_password")
        user.tempPassword = null
        user.tempExpires = null
        state.changeTokens.remove(ticket)
        state.recoveries.filter { it.user == user && it.status == "APPROVED" }.forEach {
            it.status = "COMPLETED"
            it.tempState = "COMPLETED"
            it.completed = now()
        }
        state.revokeSessions(user.id)
        c.user = user
        state.audit(c, "auth.password_recovery_completed", "user", user.id)
        val tokens = state.issueTokens(user)
        Ok(TokenPairDto(tokens.getValue("access"), tokens.getValue("refresh")), "Your password has been changed.")
    }

    route("GET", "api/profile/") { c -> profile(c.me) }

    route("PATCH", "api/profile/") { c ->
        val name = c.str("name")?.trim()
        if (name.isNullOrEmpty()) throw invalid("name", "Name is required.")
        if (name.length > 100) throw invalid("name", "Keep the name under 100 characters.")
        c.me.name = name
        Ok(profile(c.me), "Your name has been updated.")
    }

    route("POST", "api/profile/change-password/") { c ->
        val user = c.me
        if (c.str("current_password") != user.password) throw invalid("current_password", "Your current password is incorrect.")
        val password = requireNewPassword(c.str("new_password"), c.str("confirm_password"), "new_password", "confirm_password")
        if (password == user.password) throw invalid("new_password", "Choose a password different from your current one.")
        user.password = password
        state.revokeSessions(user.id)
        state.audit(c, "auth.password_changed", "user", user.id)
        val tokens = state.issueTokens(user)
        Ok(TokenPairDto(tokens.getValue("access"), tokens.getValue("refresh")), "Your password has been changed.")
    }

    route("GET", "api/app/update-check/", Access.ANONYMOUS) { c ->
        val installed = c.q("version") ?: throw invalid("version", "This field is required.")
        val release = state.release
        val below = versionBelow(installed, release.version) ?: throw invalid("version", "Use a version like 1.2.3.")
        val supported = versionBelow(installed, state.minimumVersion) == false
        val offered = below && release.apk != null
        UpdateCheckDto(
            current_version = installed,
            latest_version = release.version,
            minimum_supported_version = state.minimumVersion,
            supported = supported,
            update_available = below,
            force_update = !supported,
            apk_url = if (offered) "${state.baseUrl}api/app/releases/${release.version}/apk/" else null,
            apk_sha256 = if (offered) release.sha256 else null,
            apk_size = if (offered) release.apk!!.size.toLong() else null,
            release_notes = release.notes,
        )
    }

    route("GET", "api/app/releases/{version}/apk/", Access.ANONYMOUS) { c ->
        val apk = state.release.apk?.takeIf { c.params[0] == state.release.version }
            ?: throw ApiError(404, "No such release.", "release_not_found")
        Raw(apk, "application/vnd.android.package-archive")
    }
}

private fun profile(u: User) = ProfileDto(u.name, u.mobile, u.role, u.verified, iso(u.joined)!!, u.referralCode)

