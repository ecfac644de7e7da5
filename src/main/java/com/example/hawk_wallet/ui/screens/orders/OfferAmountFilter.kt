package com.example.hawk_wallet.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.math.BigInteger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * An active offer-amount range. [minAmount]/[maxAmount] are null when the
 * corresponding bound is open. A fully-null filter means "no filter".
 */
data class OfferAmountFilter(val minAmount: String? = null, val maxAmount: String? = null) {
    /**
     * Only the both-null case counts as "All"; a single open bound is still an active filter.
     */
    val isAll: Boolean get() = minAmount == null && maxAmount == null

    companion object {
        val ALL = OfferAmountFilter()
    }
}

/**
 * Max digits accepted in a custom amount bound.
 */
const val AMOUNT_MAX_DIGITS: Int = 10

/** Keeps only ASCII digits, capped at [AMOUNT_MAX_DIGITS]. */
fun String.amountDigits(): String = filter { it in '0'..'9' }.take(AMOUNT_MAX_DIGITS)

/** A digit string as a normalized bound: null when blank, otherwise with leading zeros removed. */
internal fun String.asBound(): String? {
    // A blank field means no limit on that side, so it yields null rather than a zero bound.
    if (isEmpty()) return null
    // Strips leading zeros so "0042" and "42" give the same bound. All zeros ("000") trims to
    // empty, hence the "0" fallback below.
    val trimmed = trimStart('0')
    return trimmed.ifEmpty { "0" }
}

/** The filter's range as text (e.g. "₹100 – ₹10,000", "₹100+", "Up to ₹2,000"). Empty range → the ALL preset's label. */
fun OfferAmountFilter.rangeLabel(): String = when {
    // Bounds are grouped with US symbols whatever the device locale, e.g. "100" and "10000" give
    // "₹100 – ₹10,000".
    minAmount != null && maxAmount != null -> "₹${grouped(minAmount)} – ₹${grouped(maxAmount)}"
    minAmount != null -> "₹${grouped(minAmount)}+"
    maxAmount != null -> "Up to ₹${grouped(maxAmount)}"
    else -> OfferAmountPreset.ALL.label
}

/** Formats a digit bound with thousands separators via [BigInteger] so large bounds can't overflow. */
private fun grouped(digits: String): String = DecimalFormat("#,##0", DecimalFormatSymbols(Locale.US)).format(BigInteger(digits))

/**
 * The amount-range filter rail: a horizontally-scrolling row of the [OfferAmountPreset]s plus a trailing custom chip. The preset
 * the current filter matches is found via [OfferAmountPreset.matching].
 */
@Composable
fun OfferAmountFilterBar(
    filter: OfferAmountFilter,
    actions: OfferAmountFilterActions,
) {
    // Null when the filter matches no preset. That state is shown as the custom chip being
    // selected.
    val selectedPreset = OfferAmountPreset.matching(filter)
    val customActive = selectedPreset == null // no preset matches the current filter

    // The preset chips and the custom chip are alternatives: at most one is selected at a time.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys come from the enum names, so each chip keeps a stable identity across
        // recompositions.
        items(OfferAmountPreset.entries, key = { it.name }) { preset ->
            FilterChip(
                selected = selectedPreset == preset,
                onClick = { actions.onPresetSelect(preset) },
                label = { Text(preset.label) },
                shape = RoundedCornerShape(50),
            )
        }

        item(key = "custom") {
            // When active, the custom chip shows the actual range instead of its generic label.
            // The current filter goes along on open.
            FilterChip(
                selected = customActive,
                onClick = { actions.onCustomClick() },
                label = { Text(if (customActive) filter.rangeLabel() else "Custom") },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Filled.Edit,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                },
                shape = RoundedCornerShape(50),
            )
        }
    }
}

/**
 * The custom amount-range dialog: two amount fields (min and max). Either may be left blank for an open-ended range. Apply is
 * enabled only when [CustomAmountInput.canApply], and a max-bound error is shown inline via [CustomAmountInput.maxError].
 */
@Composable
fun CustomAmountDialog(
    input: CustomAmountInput,
    actions: OfferAmountFilterActions,
) {
    // Tapping outside or pressing back calls the same callback as Cancel, so both close the dialog
    // the same way.
    AlertDialog(
        onDismissRequest = actions.onCustomDismiss,
        confirmButton = {
            TextButton(onClick = actions.onCustomApply, enabled = input.canApply) { Text("Apply") }
        },
        dismissButton = {
            TextButton(onClick = actions.onCustomDismiss) { Text("Cancel") }
        },
        title = { Text("Custom amount range") },
        text = {
            Column {
                Text(
                    text = "Show offers whose \"You pay\" amount is in this range. Leave a field empty for no limit.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                // The min field never shows an error. Only the max field gets
                // [CustomAmountInput.maxError].
                AmountBoundField(
                    value = input.min,
                    onValueChange = actions.onCustomMinChange,
                    label = "Min amount",
                    error = null,
                    imeAction = ImeAction.Next,
                )
                // ImeAction.Next on min moves focus here, and Done on this last field ends input.
                AmountBoundField(
                    value = input.max,
                    onValueChange = actions.onCustomMaxChange,
                    label = "Max amount",
                    error = input.maxError,
                    imeAction = ImeAction.Done,
                )
            }
        },
    )
}

/**
 * A single-line amount field with a number keyboard and an optional inline [error].
 */
@Composable
private fun AmountBoundField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    error: String?,
    imeAction: ImeAction,
) {
    // KeyboardType.Number only picks the on-screen keyboard. It does not stop other characters,
    // such as pasted text, from reaching [onValueChange].
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        label = { Text(label) },
        placeholder = { Text("No limit") },
        prefix = { Text("₹") },
        supportingText = {
            error?.let { Text(it) }
        },
        isError = error != null,
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = imeAction,
        ),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}
