/*
 * Describes one pay-in against an order, with amount and status kept as strings, and a buy method
 * summary that defaults to null when absent.
 */
package com.example.hawk_wallet.data.remote.model

data class PayInDto(val id: Long, val order: Long, val order_reference: String, val amount: String, val status: String, val utr: String, val payee_vpa: String, val rejection_reason: String, val buy_method: BuyMethodSummaryDto? = null, val submitted_at: String, val updated_at: String)
