/*
 * State for loading a profile and editing its name.
 */
package com.example.hawk_wallet.ui.screens.profile

data class PersonalInfoUiState(
    val isLoading: Boolean = false,
    val profile: ProfileUi? = null,
    val loadError: String? = null,
    val name: String = "",
    val nameError: String? = null,
    val saveError: String? = null,
    val isSaving: Boolean = false,
    val savedMessage: String? = null,
) {
    /**
     * Needs a loaded profile, no save running, and a non-blank trimmed name that differs; " Ann "
     * against "Ann" gives false.
     */
    val canSave: Boolean
        get() = profile != null && !isSaving &&
            name.trim().let { it.isNotEmpty() && it != profile.name }
}
