/*
 * Wraps each call to AdminManagementApi in safeApiCall, so every method suspends and returns
 * whatever safeApiCall yields for that request. It covers admin accounts, audit events, reports,
 * registration requests and recovery requests. List methods take a page number plus optional
 * filters. Before forwarding, blank search text is turned into null and rejection reasons and
 * notes are trimmed. The only state is the api reference.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.AdminManagementApi
import com.example.hawk_wallet.data.remote.model.ApproveRecoveryRequest
import com.example.hawk_wallet.data.remote.model.CreateAdminRequest
import com.example.hawk_wallet.data.remote.model.RejectRequest

class AdminManagementRepository(private val api: AdminManagementApi) {
    /**
     * A null isActive stays null, otherwise it is sent as "true" or "false". A search of "  " is
     * sent as null.
     */
    suspend fun admins(isActive: Boolean?, search: String?, page: Int) =
        safeApiCall { api.admins(isActive?.toString(), search?.takeIf { it.isNotBlank() }, page) }

    suspend fun admin(id: Long) = safeApiCall { api.admin(id) }

    suspend fun createAdmin(name: String, mobileNumber: String, password: String, confirmPassword: String) =
        safeApiCall { api.createAdmin(CreateAdminRequest(name, mobileNumber, password, confirmPassword)) }

    /**
     * Picks one of two endpoints: true calls activateAdmin, false calls deactivateAdmin.
     */
    suspend fun setAdminActive(id: Long, active: Boolean) =
        safeApiCall { if (active) api.activateAdmin(id) else api.deactivateAdmin(id) }

    /**
     * Action and date strings pass through unchanged. Only search is checked for blankness.
     */
    suspend fun auditEvents(action: String?, dateFrom: String?, dateTo: String?, search: String?, page: Int) =
        safeApiCall { api.auditEvents(action, dateFrom, dateTo, search?.takeIf { it.isNotBlank() }, page) }

    suspend fun auditEvent(id: Long) = safeApiCall { api.auditEvent(id) }

    suspend fun report(range: String, startDate: String?, endDate: String?) =
        safeApiCall { api.report(range, startDate, endDate) }

    suspend fun systemReport() = safeApiCall { api.systemReport() }

    suspend fun registrationRequests(status: String?, search: String?, page: Int) =
        safeApiCall { api.registrationRequests(status, search?.takeIf { it.isNotBlank() }, page) }

    suspend fun registrationRequest(id: Long) = safeApiCall { api.registrationRequest(id) }

    suspend fun approveRegistration(id: Long) = safeApiCall { api.approveRegistration(id) }

    /**
     * The reason " spam " is sent as "spam". An all-blank reason becomes an empty string, not
     * null.
     */
    suspend fun rejectRegistration(id: Long, reason: String) =
        safeApiCall { api.rejectRegistration(id, RejectRequest(reason.trim())) }

    suspend fun recoveryRequests(status: String?, search: String?, page: Int) =
        safeApiCall { api.recoveryRequests(status, search?.takeIf { it.isNotBlank() }, page) }

    suspend fun recoveryRequest(id: Long) = safeApiCall { api.recoveryRequest(id) }

    /**
     * The third request field is always true here, whatever the caller passes. The note is
     * trimmed.
     */
    suspend fun approveRecovery(id: Long, method: String, note: String) =
        safeApiCall {
            api.approveRecovery(
                id,
                ApproveRecoveryRequest(method, note.trim(), true)
            )
        }

    /**
     * Trims the reason the same way as rejectRegistration.
     */
    suspend fun rejectRecovery(id: Long, reason: String) =
        safeApiCall { api.rejectRecovery(id, RejectRequest(reason.trim())) }
}
