/*
 * Identifies a person by id and name, with only a masked mobile number.
 */
package com.example.hawk_wallet.data.remote.model

data class RegistrationPersonDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String
)
