package com.example.hawk_wallet.ui.screens.update

/** Where the update gate stands: still checking, open, blocked by a forced update, or failed. */
enum class UpdateGate { CHECKING, OPEN, FORCED, CHECK_FAILED }
