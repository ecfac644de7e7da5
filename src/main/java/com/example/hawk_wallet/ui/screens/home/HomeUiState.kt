/*
 * Home screen state, defaulting to loading with no content and no error.
 */
package com.example.hawk_wallet.ui.screens.home

data class HomeUiState(
    val isLoading: Boolean = true,
    val content: HomeContent? = null,
    val errorMessage: String? = null,
)
