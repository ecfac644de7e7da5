/*
 * Builds the admin action UI in Compose: a bottom bar with two buttons, five dialogs for
 * confirming or rejecting pay-ins and creating, paying or cancelling payouts, and a viewer for a
 * member's payout QR image. The dialogs hold no state of their own. The caller passes in field
 * text, validation errors, an isSubmitting flag and any server error, and gets edits and button
 * presses back through callbacks. While isSubmitting is true, each dialog disables its text field,
 * dismiss button and submit button, and the submit button shows a spinner. The shared helpers
 * DialogError and SubmitButton keep that error display and in-flight behaviour the same across
 * every dialog.
 */
package com.example.hawk_wallet.ui.screens.admin

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.HawkCoral

/** Bottom action bar with an outlined secondary button and a primary button. */
@Composable
fun AdminActionBar(
    secondaryLabel: String,
    onSecondary: () -> Unit,
    primaryLabel: String,
    onPrimary: () -> Unit,
) {
    // The modifier order matters here. The background is applied before navigationBarsPadding, so
    // the bar's colour reaches behind the system navigation inset, while the buttons sit above the
    // inset and inside the screen's horizontal padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
            .padding(horizontal = screenHorizontalPadding, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons use weight(1f), so they split whatever width is left after the 12dp spacer
        // equally. The secondary button gets a coral outline and coral text to set it apart from
        // the primary one.
        OutlinedButton(
            onClick = onSecondary,
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(1.dp, HawkCoral),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = HawkCoral),
            modifier = Modifier
                .weight(1f)
                .height(52.dp),
        ) { Text(secondaryLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        Spacer(Modifier.width(12.dp))
        // The weight modifier is passed into PrimaryActionButton, so that composable must apply
        // the modifier it receives for the equal split to hold.
        PrimaryActionButton(primaryLabel, onPrimary, modifier = Modifier.weight(1f))
    }
}

/**
 * Renders nothing when error is null. A non-null value, even an empty string, still adds a Text
 * with 8dp top padding below the dialog content.
 */
@Composable
private fun DialogError(error: String?) {
    if (error != null) {
        Text(
            error,
            color = HawkCoral,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * The button is disabled while isSubmitting is true, so a second tap cannot call onClick again
 * during a request. The label is swapped for an 18dp spinner in that state. A null color falls
 * back to the theme's default text-button colours, and a non-null color overrides only the content
 * colour.
 */
@Composable
private fun SubmitButton(label: String, isSubmitting: Boolean, onClick: () -> Unit, color: Color? = null) {
    TextButton(
        onClick = onClick,
        enabled = !isSubmitting,
        colors = if (color != null) ButtonDefaults.textButtonColors(contentColor = color)
        else ButtonDefaults.textButtonColors(),
    ) {
        if (isSubmitting) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text(label, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Asks for confirmation only and has no input field. The amount string goes through
 * DisplayFormat.rupees for display, and the UTR is shown exactly as passed in.
 */
@Composable
fun ConfirmPayInDialog(
    amount: String,
    utr: String,
    isSubmitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Confirm this order") },
        text = {
            Column {
                Text(
                    "Only confirm after checking that ${DisplayFormat.rupees(amount)} with UTR $utr " +
                        "has reached the platform account. This cannot be undone.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                DialogError(error)
            }
        },
        confirmButton = { SubmitButton("Confirm", isSubmitting, onConfirm) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Not now") } },
    )
}

/**
 * The Reject button ignores reasonError, because only isSubmitting disables it. Checking the
 * reason before acting on onReject is therefore up to the caller.
 */
@Composable
fun RejectPayInDialog(
    reason: String,
    reasonError: String?,
    isSubmitting: Boolean,
    error: String?,
    onReasonChange: (String) -> Unit,
    onReject: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Reject this order") },
        text = {
            Column {
                // The supporting text below shows reasonError when one is set. Otherwise it shows
                // a character count of the trimmed reason, so a reason of "  late  " shows "4
                // characters".
                Text(
                    "The member will see this reason and can submit a new UTR.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    label = { Text("Reason") },
                    enabled = !isSubmitting,
                    isError = reasonError != null,
                    supportingText = {
                        val count = reason.trim().length
                        Text(reasonError ?: "$count characters")
                    },
                    maxLines = 4,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                DialogError(error)
            }
        },
        confirmButton = { SubmitButton("Reject", isSubmitting, onReject, color = HawkCoral) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") } },
    )
}

/**
 * remainingToCommit is optional. When it is null, the parenthetical amount is left out of the
 * message, which then ends "...left to commit.". When it is set, the formatted value is inserted
 * before the full stop.
 */
@Composable
fun CreatePayoutDialog(
    amount: String,
    amountError: String?,
    remainingToCommit: String?,
    isSubmitting: Boolean,
    error: String?,
    onAmountChange: (String) -> Unit,
    onCreate: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Create a PAYOUT") },
        text = {
            Column {
                Text(
                    "A pending payout to the member's SELL payout method. The server checks the amount " +
                        "against what is left to commit" +
                        (remainingToCommit?.let { " (${DisplayFormat.rupees(it)})" } ?: "") + ".",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                // KeyboardType.Number only chooses the soft keyboard, so onAmountChange can still
                // receive any text. Supporting text appears only when amountError is non-null, so
                // a valid amount shows no helper line.
                OutlinedTextField(
                    value = amount,
                    onValueChange = onAmountChange,
                    label = { Text("Amount (₹)") },
                    enabled = !isSubmitting,
                    isError = amountError != null,
                    supportingText = { if (amountError != null) Text(amountError) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                DialogError(error)
            }
        },
        confirmButton = { SubmitButton("Create", isSubmitting, onCreate) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") } },
    )
}

/**
 * Combines a warning that cannot be undone with a UTR entry. The formatted amount and the upiId in
 * the message tell the admin which transfer the UTR must belong to.
 */
@Composable
fun MarkPayoutPaidDialog(
    amount: String,
    upiId: String,
    utr: String,
    utrError: String?,
    isSubmitting: Boolean,
    error: String?,
    onUtrChange: (String) -> Unit,
    onMarkPaid: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Mark this payout paid") },
        text = {
            Column {
                Text(
                    "Only mark paid after ${DisplayFormat.rupees(amount)} has been sent to $upiId. " +
                        "Enter the bank UTR of that transfer. This cannot be undone.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                // As with the reason fields, the helper line shows utrError if set, otherwise the
                // trimmed length. For example, " 123456789012 " shows "12 characters". The numeric
                // keyboard is only a hint.
                OutlinedTextField(
                    value = utr,
                    onValueChange = onUtrChange,
                    label = { Text("UTR") },
                    enabled = !isSubmitting,
                    isError = utrError != null,
                    supportingText = {
                        val length = utr.trim().length
                        Text(utrError ?: "$length characters")
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                DialogError(error)
            }
        },
        confirmButton = { SubmitButton("Mark Paid", isSubmitting, onMarkPaid) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") } },
    )
}

/**
 * The message says the cancelled amount becomes available to commit again. The dialog only
 * collects the reason and reports onCancel, leaving the actual release of the amount to whatever
 * handles that callback.
 */
@Composable
fun CancelPayoutDialog(
    amount: String,
    reason: String,
    reasonError: String?,
    isSubmitting: Boolean,
    error: String?,
    onReasonChange: (String) -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Cancel this payout") },
        text = {
            Column {
                Text(
                    "Cancel the pending ${DisplayFormat.rupees(amount)} payout if it was created by " +
                        "mistake. Its amount becomes available to commit again. This cannot be undone.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                // The count is taken from the trimmed reason, so leading and trailing spaces are
                // not counted. reasonError replaces the count whenever it is set.
                OutlinedTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    label = { Text("Reason") },
                    enabled = !isSubmitting,
                    isError = reasonError != null,
                    supportingText = {
                        val count = reason.trim().length
                        Text(reasonError ?: "$count characters")
                    },
                    maxLines = 4,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                DialogError(error)
            }
        },
        confirmButton = { SubmitButton("Cancel Payout", isSubmitting, onCancel, color = HawkCoral) },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Keep Pending") } },
    )
}

/**
 * Shows the member's payout QR code decoded from raw image bytes:
 * a spinner while loading, then the error, the image, or a notice if the bytes can't be decoded.
 */
@Composable
fun PayoutQrDialog(
    isLoading: Boolean,
    error: String?,
    image: ByteArray?,
    onDismiss: () -> Unit,
) {
    // Decoding is keyed on the image array, so it runs again only when a different ByteArray is
    // passed. Because arrays compare by identity, a new array with the same bytes still triggers a
    // decode. decodeByteArray returns null for bytes it cannot decode, which leaves bitmap null.
    val bitmap = remember(image) {
        image?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Member's payout QR") },
        text = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 160.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The branches are checked in order, so loading wins over an error and an error
                // wins over the image. When image is null and nothing is loading or failed, no
                // branch matches and the box stays empty at its 160dp minimum height.
                when {
                    isLoading -> CircularProgressIndicator()
                    error != null -> Text(error, color = HawkCoral, style = MaterialTheme.typography.bodyMedium)
                    // The image fills the width with a 1:1 aspect ratio, and ContentScale.Fit
                    // keeps the whole QR code visible without cropping.
                    bitmap != null -> Image(
                        bitmap = bitmap,
                        contentDescription = "Member's payout QR code",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                    )
                    // This branch is reached only when bytes were supplied but decoding returned
                    // null, so it separates bad image data from having no image at all.
                    image != null -> Text(
                        "This QR image couldn't be displayed.",
                        color = HawkCoral,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
    )
}
