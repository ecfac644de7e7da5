package com.example.hawk_wallet.data.repository

/**
 * Sealed, so an exhaustive when must handle all three outcomes.
 */
sealed interface UpdateCheckResult {
    data object UpToDate : UpdateCheckResult

    data class Available(val update: AppUpdate) : UpdateCheckResult

    /** An update is required but none is available. */
    data object RequiredButUnavailable : UpdateCheckResult
}
