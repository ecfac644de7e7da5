/*
 * Wraps a non-null list of OfferDto entries under one offers field.
 */
package com.example.hawk_wallet.data.remote.model

data class OfferListData(
    val offers: List<OfferDto>,
)
