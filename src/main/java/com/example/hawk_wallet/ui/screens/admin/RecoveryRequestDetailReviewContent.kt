package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.DetailRow

/** Review metadata shown once a request is no longer pending. */
@Composable
internal fun RecoveryRequestDetailReviewContent(request: RecoveryRequestUi) {
    // Each row is added only when its value is non-null or non-blank, so missing review data
    // leaves no empty rows.
    request.reviewedByName?.let { DetailRow("Reviewed by", it) }
    request.reviewedAt?.let { DetailRow("Reviewed", DisplayFormat.dateTime(it)) }
    if (request.verificationMethod.isNotBlank()) {
        // The stored method value is shown through VerificationMethod.labelOf, not as the raw
        // string.
        DetailRow("Verification", VerificationMethod.labelOf(request.verificationMethod))
    }
    if (request.verificationNote.isNotBlank()) {
        DetailRow("Note", request.verificationNote)
    }
    if (request.rejectionReason.isNotBlank()) {
        DetailRow("Reason", request.rejectionReason)
    }
    request.temporaryPasswordState?.let {
        DetailRow("Temporary password", temporaryPasswordStateLabel(it))
    }
    request.temporaryPasswordExpiresAt?.let {
        DetailRow("Valid until", DisplayFormat.dateTime(it))
    }
    request.completedAt?.let { DetailRow("Completed", DisplayFormat.dateTime(it)) }
}
