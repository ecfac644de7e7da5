package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.OrderUiModel
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

/** Sample data for the orders screens' previews. */
internal fun previewOffer(): OfferUiModel =
    OfferUiModel(7L, "5600.00", "21.75", "1218.00", "6818.00", "2026-07-10T14:00:00Z")

internal val SampleOffer: OfferUiModel = previewOffer()

internal val SampleMethods: List<PaymentMethodUiModel> = listOf(
    PaymentMethodUiModel(1L, "BHARATPE", "BharatPe", "Shop", "shop@ybl", null, isDefault = false, isActive = true),
    PaymentMethodUiModel(2L, "PAYTM_BUSINESS", "Paytm Business", "", "shop@paytm", null, isDefault = true, isActive = true),
)

internal object PreviewFixtures {
    val bankDetailsOrders: List<OrderUiModel> = listOf(OrderStatus.PAYMENT_UNDER_REVIEW, OrderStatus.PAYMENT_REQUIRED).mapIndexed { i, status ->
        OrderUiModel(
            id = i + 1L,
            reference = "ORD-2026-0013$i",
            status = status,
            orderAmount = "10000.00",
            incomeRate = "2.5",
            incomeAmount = "250.00",
            payoutTarget = "10250.00",
            payoutMethod = OrderPayoutMethodUiModel("BHARATPE", "BharatPe", "shop@ybl"),
            claimedAt = "2026-07-10T13:30:00Z",
            expiresAt = "2026-07-10T14:00:00Z",
            activatedAt = null,
            completedAt = null,
        )
    }
    val buyMethods: List<PaymentMethodUiModel> = listOf(
        PaymentMethodUiModel(1L, "PHONEPE", "PhonePe", "Main", "me@ybl", null, isDefault = true, isActive = true),
        PaymentMethodUiModel(3L, "BHIM", "BHIM", "", "me@upi", null, isDefault = false, isActive = true),
    )
}
