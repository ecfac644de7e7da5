/*
 * Holds one page of registration requests with page number, page size, total count and a has_next
 * flag.
 */
package com.example.hawk_wallet.data.remote.model

data class RegistrationRequestListData(
    val registration_requests: List<RegistrationRequestDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
