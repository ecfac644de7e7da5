package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayInsScreenPreview() {
    AdminPayInsContent(
        state = AdminListUiState(
            filter = AdminPayInFilter.UNDER_REVIEW,
            available = listOf(previewPayIn(), previewPayIn(id = 10L)),
            nextPage = 2,
            hasLoaded = true,
        ),
        onSearchChange = {},
        onRepeatedSearchDismiss = {},
        onRepeatedSearchTap = {},
        onRepeatedPayInDismiss = {},
        onRepeatedPayInTap = {},
        onFilterChange = {},
        onRowClick = {},
        onOpenCollectLink = {},
    )
}
