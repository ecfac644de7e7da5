package com.example.hawk_wallet.ui.screens.support

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds composable lambdas that capture nothing, so each is built once and shared; tracked = false
 * holds only while the blocks read no outer values.
 */
object `ComposableSingletons$SupportChatScreenKt` {

    // Empty list content, passed to SupportChatContent below.
    internal val lambda_1: @Composable (LazyListState) -> Unit =
        composableLambdaInstance(
            key = 1125145776,
            tracked = false,
            block = @Composable { _: LazyListState -> },
        ) as @Composable (LazyListState) -> Unit

    // SupportChatContent with no conversation and no-op callbacks.
    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1022987766,
            tracked = false,
            block = @Composable {
                // Only phase is set, so other state fields keep their defaults; lambda_1 is read
                // when this block runs, after both fields exist.
                SupportChatContent(
                    state =
                        SupportChatUiState(
                            phase = SupportChatPhase.NO_CONVERSATION,
                        ),
                    onSendQuickMessage = {},
                    onSendText = {},
                    onUploadScreenshot = {},
                    supportedMessages = lambda_1,
                )
            },
        ) as @Composable () -> Unit
}
