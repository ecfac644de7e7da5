/*
 * Bundles a button's label, enabled flag and click handler.
 */
package com.example.hawk_wallet.ui.screens.update

internal data class UpdateAction(val label: String, val enabled: Boolean, val onClick: () -> Unit)
