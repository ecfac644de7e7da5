/*
 * Bundles the admin profile screen's navigation and logout callbacks; each defaults to doing
 * nothing.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AdminProfileActions(
    val onBackClick: () -> Unit = {},
    val onPersonalInfoClick: () -> Unit = {},
    val onChangePasswordClick: () -> Unit = {},
    val onLoggedOut: () -> Unit = {},
)
