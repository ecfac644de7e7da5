/*
 * Request body for adding a buy method linked to a UPI ID.
 */
package com.example.hawk_wallet.data.remote.model

data class AddBuyMethodRequest(
    val provider_code: String,
    val upi_id: String,
    val label: String,
)
