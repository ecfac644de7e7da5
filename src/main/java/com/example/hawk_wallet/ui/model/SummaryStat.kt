package com.example.hawk_wallet.ui.model

/** One labelled figure in the home summary strip; both parts are display text. */
data class SummaryStat(val title: String, val value: String)
