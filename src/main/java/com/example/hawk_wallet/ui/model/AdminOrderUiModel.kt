package com.example.hawk_wallet.ui.model

/** UI-layer order projection for the admin side. */
data class AdminOrderUiModel(
    val id: Long,
    val reference: String,
    val status: OrderStatus,
    val memberId: Long,
    val memberName: String,
    val orderAmount: String,
    val incomeRate: String,
    val incomeAmount: String,
    val payoutTarget: String,
    val payoutCommittedTotal: String,
    val payoutPaidTotal: String,
    val claimedAt: String,
    val expiresAt: String?,
    val activatedAt: String?,
    val completedAt: String?,
    val payInUpiId: String? = null,
    val payoutMethod: OrderPayoutMethodUiModel? = null,
    val payoutMethodLabel: String = "",
    val latestPayIn: AdminPayInUiModel? = null,
    val remainingToCommit: String? = null,
    val payouts: List<AdminPayoutUiModel> = emptyList(),
)
