/*
 * Names four support chat states: loading, no conversation, ready, load failed.
 */
package com.example.hawk_wallet.ui.screens.support

enum class SupportChatPhase {
    LOADING,
    NO_CONVERSATION,
    READY,
    LOAD_FAILED,
}
