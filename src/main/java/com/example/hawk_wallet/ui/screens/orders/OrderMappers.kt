/*
 * Converts backend DTOs into UI models and turns ApiResult.Error into screen text. The toUi
 * mappers copy snake_case DTO fields one-to-one into camelCase fields, translating status strings
 * through OrderStatus.fromApi and PayInStatus.fromApi and nesting the payout method and latest
 * pay-in. The error helpers read the business code from fieldErrors["code"] and replace the
 * backend message with SESSION_EXPIRED on 401.
 */
package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.data.remote.model.MemberPayInDto
import com.example.hawk_wallet.data.remote.model.OfferDto
import com.example.hawk_wallet.data.remote.model.OrderDto
import com.example.hawk_wallet.data.remote.model.PayInIntentDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.OrderUiModel
import com.example.hawk_wallet.ui.model.PayInIntentUiModel
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayInSummaryUiModel

/**
 * userMessage compares ApiResult.Error.statusCode with this value; only an exact 401 gets the
 * session-expired text, and any other status such as 403 keeps the backend message.
 */
const val HTTP_UNAUTHORIZED = 401

/**
 * Replaces the backend message on 401 errors; OrderStatusViewModel, for example, stores it as the
 * UI state's error.
 */
const val SESSION_EXPIRED = "Your session has expired. Please log in again."

/** Machine-readable backend business code, or null. */
fun ApiResult.Error.getCode(): String? = fieldErrors["code"]?.firstOrNull()

/** User-facing message for a backend error: a session-expired line on 401, otherwise the backend message. */
fun ApiResult.Error.userMessage(): String =
    if (statusCode == HTTP_UNAUTHORIZED) SESSION_EXPIRED else message

// --- DTO -> UI model mappers ---------------------------------

fun OfferDto.toUi(): OfferUiModel = OfferUiModel(
    id = id,
    orderAmount = order_amount,
    incomeRate = income_rate,
    incomeAmount = income_amount,
    payoutTarget = payout_target,
    validTo = valid_to,
)

/**
 * latest_pay_in may be null; null stays null in latestPayIn, otherwise MemberPayInDto.toUi below
 * maps it.
 */
fun OrderDto.toUi(): OrderUiModel = OrderUiModel(
    id = id,
    reference = reference,
    status = OrderStatus.fromApi(status),
    orderAmount = order_amount,
    incomeRate = income_rate,
    incomeAmount = income_amount,
    payoutTarget = payout_target,
    payoutMethod = OrderPayoutMethodUiModel(
        providerCode = payout_method.provider_code,
        providerName = payout_method.provider_name,
        upiId = payout_method.upi_id,
    ),
    claimedAt = claimed_at,
    expiresAt = expires_at,
    activatedAt = activated_at,
    completedAt = completed_at,
    latestPayIn = latest_pay_in?.toUi(),
)

fun MemberPayInDto.toUi(): PayInSummaryUiModel = PayInSummaryUiModel(
    status = PayInStatus.fromApi(status),
    amount = amount,
    utr = utr,
    rejectionReason = rejection_reason,
    submittedAt = submitted_at,
)

fun PayInIntentDto.toUi(): PayInIntentUiModel = PayInIntentUiModel(
    orderReference = order_reference,
    amount = amount,
    payeeVpa = payee_vpa,
    payeeName = payee_name,
    upiUri = upi_uri,
    intentToken = intent_token,
)
