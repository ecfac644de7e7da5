/*
 * Holds the admin role strings; isSuperAdmin returns false for null or any other role.
 */
package com.example.hawk_wallet.ui.screens.admin

const val ROLE_SUPER_ADMIN = "SUPER_ADMIN"
const val ROLE_ADMIN = "ADMIN"

fun isSuperAdmin(role: String?): Boolean = role == ROLE_SUPER_ADMIN
