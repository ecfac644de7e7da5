/*
 * Names the titled groups that admin menu entries are shelved under.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class AdminMoreSection(val title: String) {
    OPERATIONS("Operations"),
    ACCOUNT("Account"),
    SUPER_ADMIN("Super Admin"),
}
