package com.example.hawk_wallet.ui.screens.admin

import java.math.BigDecimal

/**
 * Pure client-side guards for the admin order-action screens.
 */

/** Maximum length of a pay-in rejection reason. */
const val REJECTION_REASON_MAX_LENGTH = 500

/** Maximum length of a payout cancellation reason. */
const val CANCELLATION_REASON_MAX_LENGTH = 500

/** Number of digits in a UTR. */
const val UTR_LENGTH = 12

/**
 * A UTR is exactly 12 digits: no spaces, no normalisation. Spaces are not
 * stripped, so a mis-keyed reference is reported rather than reformatted.
 */
private val STRICT_UTR = Regex("[0-9]{12}")

fun payoutUtrError(utr: String): String? = when {
    // matches() must cover the whole input, so a 13-digit string or one with a leading space
    // fails.
    STRICT_UTR.matches(utr) -> null
    else -> "UTR must be exactly 12 digits, with no spaces."
}

/**
 * A blank reason is an error, not merely short, so the UI can show why
 * instead of a button that silently does nothing.
 */
fun rejectionReasonError(reason: String): String? = when {
    // Whitespace-only input is caught here before the length check, which counts the untrimmed
    // text.
    reason.isBlank() -> "Enter a reason for the member."
    reason.length > REJECTION_REASON_MAX_LENGTH ->
        "Keep the reason under $REJECTION_REASON_MAX_LENGTH characters."
    else -> null
}

fun cancellationReasonError(reason: String): String? = when {
    reason.isBlank() -> "Enter why this payout is being cancelled."
    reason.length > CANCELLATION_REASON_MAX_LENGTH ->
        "Keep the reason under $CANCELLATION_REASON_MAX_LENGTH characters."
    else -> null
}

/**
 * Whole-rupee amounts only.
 *
 * Accepts either no decimal part or an explicit all-zero one (`150` or
 * `150.00`): a trailing `.00` is still a whole-rupee amount, and a
 * prefilled field should submit. Any non-zero fraction, or more than two
 * decimal places, is rejected.
 */
private val WHOLE_RUPEES = Regex("[0-9]+(\\.0{1,2})?")

fun payoutAmountError(amount: String): String? = when {
    // Blank is checked first so an empty field gets a prompt rather than the format message.
    amount.isBlank() -> "Enter the payout amount."
    !WHOLE_RUPEES.matches(amount) ->
        "Enter a whole-rupee amount using digits only, e.g. 150."
    // Only reached once the pattern matched, so BigDecimal cannot throw here; "0" and "0.00" both
    // have signum 0 and are rejected.
    BigDecimal(amount).signum() <= 0 -> "The amount must be greater than zero."
    else -> null
}

/** Error code reported when the pay-in has already been reviewed. */
const val PAYIN_ALREADY_REVIEWED = "payin_already_reviewed"

/**
 * The payout error codes that mean the payout or its order has already moved
 * to another state, so a refresh is the whole recovery.
 */
val STALE_PAYOUT_CODES = setOf(
    "payout_not_pending",
    "payout_not_cancellable",
    "payout_already_paid",
    "payout_already_cancelled",
    "order_not_in_payout",
    "order_not_payable",
)
