package com.example.hawk_wallet.data.remote.model

/**
 * Body of the profile PATCH; only the name can be changed.
 */
data class UpdateProfileRequest(val name: String)
