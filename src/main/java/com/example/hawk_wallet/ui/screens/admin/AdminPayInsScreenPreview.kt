/*
 * Shows the admin pay-in list in the design preview with a fixed state: the under-review filter,
 * two sample pay-ins, page one with another page flagged, load done, and callbacks that do
 * nothing.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayInsScreenPreview() {
    // The second sample row is the same pay-in with its id set to 10.
    AdminPayInsContent(
        state = AdminListUiState(
            filter = AdminPayInFilter.UNDER_REVIEW,
            items = listOf(previewPayIn(), previewPayIn(id = 10L)),
            page = 1,
            hasNext = true,
            isInitialLoadDone = true,
        ),
        onBackClick = {},
        onFilterSelect = {},
        onSearchInputChange = {},
        onSearch = {},
        onClearSearch = {},
        onRefresh = {},
        onLoadMore = {},
        onPayInClick = {},
    )
}
