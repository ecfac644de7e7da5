package com.example.hawk_wallet.ui.screens.auth.forgot

private const val HTTP_UNAUTHORIZED = 401
