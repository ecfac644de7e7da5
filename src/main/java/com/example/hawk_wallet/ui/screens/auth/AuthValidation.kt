package com.example.hawk_wallet.ui.screens.auth

/**
 * Field-level validation producing immediate, in-field messages.
 */

private val MOBILE_NUMBER_REGEX = Regex("^[6-9]\\d{9}$")

/** Validates a 10-digit mobile number. Returns an error message, or `null` when valid. */
fun validateMobileNumber(mobileNumber: String): String? = when {
    mobileNumber.isBlank() -> "Mobile number is required."
    // Exactly ten digits, the first from 6 to 9, and nothing else. So "9876543210" passes, while
    // spaces or a leading "+" fail.
    !MOBILE_NUMBER_REGEX.matches(mobileNumber) -> "Enter a valid 10-digit mobile number."
    else -> null
}

/** Validates a new password: at least 8 characters and not entirely numeric. */
fun validateNewPassword(password: String): String? = when {
    // This runs before the length check, so whitespace-only input reads as missing rather than too
    // short.
    password.isBlank() -> "Password is required."
    password.length < 8 -> "Password must be at least 8 characters."
    // Rejects something like "12345678", which is eight characters but all digits.
    password.all { it.isDigit() } -> "Password cannot be entirely numeric."
    else -> null
}

/** Validates that a confirmation matches the password it is repeating. */
fun validatePasswordConfirmation(password: String, confirmation: String): String? =
    if (confirmation != password) "Passwords do not match." else null

/** Converts remaining seconds to whole minutes, rounded up and at least 1. */
fun minutesUntil(seconds: Int): Int = ((seconds + 59) / 60).coerceAtLeast(1)
