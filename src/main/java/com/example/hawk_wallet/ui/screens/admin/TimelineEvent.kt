package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.ui.graphics.Color

/** One step on a progress timeline. */
internal data class TimelineEvent(val title: String, val timestamp: String, val color: Color)
