/*
 * Aggregates the home screen's user, balance, summary, deposit and withdrawal figures, and recent
 * transactions list.
 */
package com.example.hawk_wallet.data.remote.model

data class HomeData(
    val user:                 HomeUserDto,
    val balance:              HomeBalanceDto,
    val summary:              HomeSummaryDto,
    val deposit_withdrawal:   HomeDepositWithdrawalDto,
    val recent_transactions:  List<HomeTransactionDto>
)
