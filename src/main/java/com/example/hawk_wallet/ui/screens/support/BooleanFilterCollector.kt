/*
 * Passes only true values on to the wrapped collector and drops every false one.
 */
package com.example.hawk_wallet.ui.screens.support

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanFilterCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            downstream.emit(value)
        }
    }
}
