package com.example.hawk_wallet.ui.screens.support

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Forwards upstream values through [BooleanFilterCollector], which decides what to pass on. */
class SupportConversationFilteredFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Each collect call wraps its collector in a new filter collector, so collectors never share
     * one.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BooleanFilterCollector(collector))
    }
}
