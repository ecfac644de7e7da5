/*
 * Wraps Material3's date range picker in a dialog and, on Apply, converts the chosen range to two
 * day strings. The picker state is remembered across recompositions, and the start and end millis
 * are read on each recomposition. Apply therefore enables as soon as both ends are set, while
 * Cancel or dismissal only calls onDismiss.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Picks a start and end day and hands them on as API dates ("yyyy-MM-dd"). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDateRangeDialog(
    onDismiss: () -> Unit,
    onConfirm: (from: String, to: String) -> Unit,
) {
    val state = rememberDateRangePickerState()
    val start = state.selectedStartDateMillis
    val end = state.selectedEndDateMillis
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { if (start != null && end != null) onConfirm(apiDate(start), apiDate(end)) },
                enabled = start != null && end != null,
            ) { Text("Apply") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    ) {
        // weight(1f) gives the picker the dialog's remaining height, leaving room for the buttons.
        DateRangePicker(state = state, modifier = Modifier.weight(1f))
    }
}

// The picker's millis are UTC midnights, so they are formatted in UTC.
private fun apiDate(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
