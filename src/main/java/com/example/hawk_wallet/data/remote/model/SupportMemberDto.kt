/*
 * Holds a support member's name, mobile number and member_since, all kept as strings.
 */
package com.example.hawk_wallet.data.remote.model

data class SupportMemberDto(val name: String, val mobile_number: String, val member_since: String)
