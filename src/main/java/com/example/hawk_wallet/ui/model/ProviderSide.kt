package com.example.hawk_wallet.ui.model

/** Whether a provider is used to pay for orders (personal) or to receive payouts (business). */
enum class ProviderSide { PERSONAL, BUSINESS }
