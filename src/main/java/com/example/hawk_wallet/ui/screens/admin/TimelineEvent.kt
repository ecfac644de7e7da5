package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.ui.graphics.Color

/** One step on a progress timeline. */
private data class TimelineEvent(val title: String, val timestamp: String, val color: Color)
