package com.example.hawk_wallet.ui.screens.admin

/** How the user's identity was verified out-of-band before approving a recovery request. */
enum class VerificationMethod(val apiValue: String, val label: String, val needsNote: Boolean) {
    CALLBACK(
        apiValue = "CALLBACK_REGISTERED_MOBILE",
        label = "Confirmed callback to the registered mobile number",
        needsNote = false,
    ),
    IN_PERSON(
        apiValue = "IN_PERSON_IDENTITY_CHECK",
        label = "Verified in-person identity check",
        needsNote = false,
    ),
    /**
     * The only method whose needsNote is true, so only this choice asks for a note.
     */
    OTHER(
        apiValue = "OTHER_APPROVED_PROCEDURE",
        label = "Another documented, approved recovery procedure",
        needsNote = true,
    );

    /**
     * An unknown API value is shown as its raw string rather than failing.
     */
    companion object {
        /** Resolves an API value back to its display label, falling back to the raw value. */
        fun labelOf(apiValue: String): String =
            entries.firstOrNull { it.apiValue == apiValue }?.label ?: apiValue
    }
}
