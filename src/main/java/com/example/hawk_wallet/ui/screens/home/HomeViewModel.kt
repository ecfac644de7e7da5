/*
 * Loads the home screen's data from the repository into one observable state and turns API records
 * into display strings. The view model starts a load when it is created. Each refresh sets the
 * loading flag, launches one coroutine that calls getHome, and writes either the mapped content or
 * an error message back into the state flow. toContent formats balances and summary figures as
 * rupees and maps recent transactions through toTransactionUi, prefixing each id with its list
 * index so entries with equal type, reference and time stay distinct.
 */
package com.example.hawk_wallet.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.remote.model.HomeTransactionDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.SummaryStat
import com.example.hawk_wallet.ui.model.TransactionStatus
import com.example.hawk_wallet.ui.model.TransactionType
import com.example.hawk_wallet.ui.model.TransactionUi
import com.example.hawk_wallet.ui.screens.orders.HTTP_UNAUTHORIZED
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads [HomeData] from [HomeRepository] into [HomeUiState]. A 401 response
 * is shown as a session-expired message.
 */
class HomeViewModel(
    private val homeRepository: HomeRepository,
) : ViewModel() {

    /**
     * Every write goes through update on the current value, so fields not named in a copy keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState

    /**
     * The running load, checked by refresh so that requests do not overlap.
     */
    private var loadJob: Job? = null

    init {
        // The first load starts on construction, so the screen only calls refresh to reload.
        refresh()
    }

    fun refresh() {
        // Ignore repeat refreshes while a load is in flight.
        if (loadJob?.isActive == true) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            when (val result = homeRepository.getHome()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, content = result.data.toContent(), errorMessage = null)
                }
                is ApiResult.Error -> _uiState.update {
                    // Content is not cleared here, so data from an earlier successful load stays
                    // visible next to the error message.
                    it.copy(isLoading = false, errorMessage = userMessage(result))
                }
            }
        }
    }

    /**
     * Only a 401 status is replaced with fixed text; every other error shows the repository's
     * message unchanged.
     */
    private fun userMessage(error: ApiResult.Error): String =
        if (error.statusCode == HTTP_UNAUTHORIZED) "Your session has expired. Please log in again."
        else error.message
}

/** Maps the home API response to the UI model the screen consumes. */
internal fun HomeData.toContent(): HomeContent = HomeContent(
    userName = user.name,
    availableBalance = DisplayFormat.rupees(balance.available),
    pendingBalance = DisplayFormat.rupees(balance.pending),
    summaryStats = listOf(
        SummaryStat("Total Earnings", DisplayFormat.rupees(summary.total_earnings)),
        SummaryStat("Active Orders", summary.active_orders.toString()),
        SummaryStat("Pending Payouts", DisplayFormat.rupees(summary.pending_payouts)),
    ),
    depositThisMonth = DisplayFormat.rupees(deposit_withdrawal.deposit),
    withdrawalThisMonth = DisplayFormat.rupees(deposit_withdrawal.withdrawal),
    recentTransactions = recent_transactions.mapIndexed { index, tx ->
        tx.toTransactionUi(id = "$index-${tx.type}-${tx.reference}-${tx.created_at}")
    },
)

/**
 * Unmatched type strings become OTHER and unmatched status strings become PENDING. reference
 * defaults to null, and toContent does not pass it, so home items carry no reference.
 */
fun HomeTransactionDto.toTransactionUi(id: String, reference: String? = null): TransactionUi =
    TransactionUi(
        id = id,
        type = when (type) {
            "ORDER_PAYMENT" -> TransactionType.ORDER_PAYMENT
            "PAYOUT" -> TransactionType.PAYOUT
            else -> TransactionType.OTHER
        },
        title = title,
        dateTime = DisplayFormat.dateTime(created_at),
        amount = DisplayFormat.rupees(amount),
        isCredit = DisplayFormat.isCredit(amount),
        status = when (status) {
            "SUCCESS" -> TransactionStatus.SUCCESS
            "FAILED" -> TransactionStatus.FAILED
            "CANCELLED" -> TransactionStatus.CANCELLED
            "REJECTED" -> TransactionStatus.REJECTED
            else -> TransactionStatus.PENDING
        },
        reference = reference,
    )
