/*
 * Sets the window's soft-input mode back to the value passed in when the effect that returned this
 * result is disposed.
 */
package com.example.hawk_wallet.ui.screens.support

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

private class WindowSoftInputRestorer(
    private val window: Window,
    private val previous: Int,
) : DisposableEffectResult {
    override fun dispose() {
        window.setSoftInputMode(previous)
    }
}
