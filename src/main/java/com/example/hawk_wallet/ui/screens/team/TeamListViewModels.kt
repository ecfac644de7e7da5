package com.example.hawk_wallet.ui.screens.team

/** Page size for team list requests. */
private const val PAGE_SIZE = 20
