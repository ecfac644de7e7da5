/*
 * Wraps a single required refresh string, the only field this request carries.
 */
package com.example.hawk_wallet.data.remote.model

data class LogoutRequest(val refresh: String)
