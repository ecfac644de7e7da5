package com.example.hawk_wallet.ui.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DisplayFormat {
    private const val RUPEE = "₹"

    /** "1500.00" -> "₹1,500.00" (sign hidden). */
    fun rupees(amount: String): String {
        val value = amount.trim().toBigDecimalOrNull() ?: return "$RUPEE$amount"
        // US symbols keep the comma grouping and dot decimal whatever the device locale is.
        val formatter = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))
        return "$RUPEE${formatter.format(value.abs())}"
    }

    /** "1.0" -> "1%". Strips trailing zeros; any zero value renders "0%", unparsable input is kept as is. */
    fun percent(rate: String): String {
        val value = rate.trim().toBigDecimalOrNull() ?: return "$rate%"
        // toPlainString keeps "10.0" as "10%" instead of "1E+1%".
        val plain = if (value.signum() == 0) "0" else value.stripTrailingZeros().toPlainString()
        return "$plain%"
    }

    /** A positive amount is a credit (money in); a leading minus is a debit. */
    fun isCredit(amount: String): Boolean = !amount.trim().startsWith("-")

    /** "Today, 9:30 AM" / "Yesterday, 8:49 AM" / "18 May 2026, 9:30 AM" for the device's zone. */
    fun dateTime(isoTimestamp: String, now: Date = Date()): String {
        val date = parseIso(isoTimestamp) ?: return isoTimestamp
        val time = SimpleDateFormat("h:mm a", Locale.getDefault()).format(date)
        return when (daysBetween(date, now)) {
            0 -> "Today, $time"
            1 -> "Yesterday, $time"
            else -> "${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)}, $time"
        }
    }

    /** "9:30 AM" — time-of-day only. */
    fun time(isoTimestamp: String): String {
        val date = parseIso(isoTimestamp) ?: return ""
        return SimpleDateFormat("h:mm a", Locale.getDefault()).format(date)
    }

    /** The calendar day — "Today" / "Yesterday" / "18 May 2026". */
    fun day(isoTimestamp: String, now: Date = Date()): String {
        val date = parseIso(isoTimestamp) ?: return ""
        return when (daysBetween(date, now)) {
            0 -> "Today"
            1 -> "Yesterday"
            else -> SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
        }
    }

    /**
     * Strips fractional seconds (e.g. `2026-05-17T04:04:58.518642Z`) and writes a trailing `Z` as `+00:00`
     * before parsing; returns null when the timestamp can't be parsed.
     */
    private fun parseIso(isoTimestamp: String): Date? {
        // Removes every dot-and-digits run, so the fraction is dropped before parsing against a
        // pattern that has no fraction field, e.g. "04:04:58.518642Z" becomes "04:04:58Z".
        val noFractional = isoTimestamp.replace(Regex("\\.\\d+"), "")
        // Only a final Z is rewritten; other offsets such as +05:30 pass through to the XXX field
        // unchanged.
        val withOffset = noFractional.replace(Regex("Z$"), "+00:00")
        return try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(withOffset)
        } catch (_: Exception) {
            null
        }
    }

    /** 0 = same day, 1 = yesterday, null = older — comparing calendar days in the device zone. */
    private fun daysBetween(date: Date, now: Date): Int? {
        // Days are compared as yyyyMMdd strings in the device zone, so 23:59 yesterday and 00:01
        // today give 1, not 0.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val d = day.format(date)
        if (d == day.format(now)) return 0
        // Calendar handles rollover, so on 1 Jan yesterday is 31 Dec of the previous year.
        val yesterday = Calendar.getInstance().apply {
            time = now
            add(Calendar.DAY_OF_YEAR, -1)
        }.time
        return if (d == day.format(yesterday)) 1 else null
    }
}
