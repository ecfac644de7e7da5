@file:JvmName("ClaimViewModelKt")

package com.example.hawk_wallet.ui.screens.orders

/** Offer không còn nhận được → đặt offerUnavailable, chặn xác nhận. */
internal val OFFER_GONE_CODES = setOf(
    "offer_not_found",
    "offer_unavailable",
    "offer_sold_out",
)

/** Lỗi phương thức thanh toán → nạp lại danh sách phương thức. */
internal val METHOD_CODES = setOf(
    "no_active_payout_method",
    "payout_method_unavailable",
)
