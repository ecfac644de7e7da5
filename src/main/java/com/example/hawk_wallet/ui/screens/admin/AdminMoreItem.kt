/*
 * Lists the entries of the admin "More" menu, pairing each display title and outlined Material
 * icon with the section it is grouped under. Whether an entry needs super-admin rights is read
 * from that section, so moving an item to another section also changes its gate.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.LockReset
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector

enum class AdminMoreItem(
    val title: String,
    val icon: ImageVector,
    val section: AdminMoreSection,
) {
    /**
     * The first three entries share OPERATIONS and PROFILE alone sits under ACCOUNT, so
     * superAdminOnly is false for all four.
     */
    PAYMENTS("Payments", Icons.Outlined.Payments, AdminMoreSection.OPERATIONS),
    PAYOUTS("Payouts", Icons.Outlined.AccountBalanceWallet, AdminMoreSection.OPERATIONS),
    REPORTS("Reports", Icons.Outlined.Assessment, AdminMoreSection.OPERATIONS),
    PROFILE("Profile", Icons.Outlined.Person, AdminMoreSection.ACCOUNT),
    /**
     * The last five entries sit in SUPER_ADMIN, so superAdminOnly is true for exactly these.
     */
    REGISTRATIONS("Registrations", Icons.Outlined.HowToReg, AdminMoreSection.SUPER_ADMIN),
    PASSWORD_RECOVERY("Password Recovery", Icons.Outlined.LockReset, AdminMoreSection.SUPER_ADMIN),
    ADMINS("Admins", Icons.Outlined.AdminPanelSettings, AdminMoreSection.SUPER_ADMIN),
    AUDIT_LOG("Audit Log", Icons.Outlined.History, AdminMoreSection.SUPER_ADMIN),
    SYSTEM_REPORTS("System Reports", Icons.Outlined.Insights, AdminMoreSection.SUPER_ADMIN);

    // Derived from the section so the gate can never disagree with the shelf
    // an item sits on.
    val superAdminOnly: Boolean
        get() = section == AdminMoreSection.SUPER_ADMIN
}
