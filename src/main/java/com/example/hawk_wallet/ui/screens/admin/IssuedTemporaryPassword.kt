package com.example.hawk_wallet.ui.screens.admin

/**
 * A temporary password the server just issued, held for the admin dialog
 * to show it.
 *
 * [toString] deliberately omits [password] so a stray `$state`/debugger/crash
 * dump cannot leak it.
 */
class IssuedTemporaryPassword(val password: String, val expiresAt: String, val userName: String) {
    /**
     * Only expiresAt is printed; the password and user name never appear here.
     */
    override fun toString(): String = "IssuedTemporaryPassword(expiresAt=$expiresAt)"
}
