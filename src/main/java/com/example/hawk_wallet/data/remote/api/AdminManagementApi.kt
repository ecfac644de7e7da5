/*
 * Declares the Retrofit endpoints behind the admin area as suspend calls, in four groups: reports
 * and audit, registration requests, password recovery requests and admin accounts. List calls take
 * optional filter and paging query parameters, detail calls put a Long id into the {id} path
 * segment, and state changes are POSTs to an action sub-path of that id. Each call returns the raw
 * Retrofit Response around an ApiResponse envelope, so a non-2xx status does not throw: callers
 * check the status and the envelope themselves. The interface holds no state.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AdminAccountDto
import com.example.hawk_wallet.data.remote.model.AdminAccountListData
import com.example.hawk_wallet.data.remote.model.AdminReportDto
import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.ApproveRecoveryRequest
import com.example.hawk_wallet.data.remote.model.ApprovedRecoveryDto
import com.example.hawk_wallet.data.remote.model.AuditEventDto
import com.example.hawk_wallet.data.remote.model.AuditEventListData
import com.example.hawk_wallet.data.remote.model.CreateAdminRequest
import com.example.hawk_wallet.data.remote.model.RecoveryRequestDto
import com.example.hawk_wallet.data.remote.model.RecoveryRequestListData
import com.example.hawk_wallet.data.remote.model.RegistrationRequestDto
import com.example.hawk_wallet.data.remote.model.RegistrationRequestListData
import com.example.hawk_wallet.data.remote.model.RejectRequest
import com.example.hawk_wallet.data.remote.model.SystemReportDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Admin account management, the reports, and the audit trail.
 */
interface AdminManagementApi {

    // =============== REPORTS & AUDIT ===============

    @GET("api/admin/reports/")
    suspend fun report(
        @Query("range") range: String,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
    ): Response<ApiResponse<AdminReportDto>>

    /**
     * Takes no parameters, unlike report, so the caller cannot set a range or date window for this
     * report.
     */
    @GET("api/admin/system-report/")
    suspend fun systemReport(): Response<ApiResponse<SystemReportDto>>

    /**
     * Every filter defaults to null, and Retrofit leaves null query parameters out of the URL, so
     * a call with no arguments sends the bare list request with no filtering or paging.
     */
    @GET("api/admin/audit-events/")
    suspend fun auditEvents(
        @Query("action") action: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AuditEventListData>>

    /**
     * The event id fills {id}, and the result is a single AuditEventDto rather than the paged list
     * wrapper.
     */
    @GET("api/admin/audit-events/{id}/")
    suspend fun auditEvent(@Path("id") eventId: Long): Response<ApiResponse<AuditEventDto>>

    // =============== REGISTRATION REQUESTS ===============

    @GET("api/admin/registration-requests/")
    suspend fun registrationRequests(
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<RegistrationRequestListData>>

    /**
     * The request id fills the path, so id 42 calls api/admin/registration-requests/42/.
     */
    @GET("api/admin/registration-requests/{id}/")
    suspend fun registrationRequest(
        @Path("id") requestId: Long,
    ): Response<ApiResponse<RegistrationRequestDto>>

    /**
     * Approval sends no body: the id in the path alone picks the request, and the reply has the
     * same RegistrationRequestDto type as the detail call.
     */
    @POST("api/admin/registration-requests/{id}/approve/")
    suspend fun approveRegistration(
        @Path("id") requestId: Long,
    ): Response<ApiResponse<RegistrationRequestDto>>

    /**
     * Unlike approval, rejection also posts a RejectRequest body, the same type that
     * rejectRecovery sends.
     */
    @POST("api/admin/registration-requests/{id}/reject/")
    suspend fun rejectRegistration(
        @Path("id") requestId: Long,
        @Body request: RejectRequest,
    ): Response<ApiResponse<RegistrationRequestDto>>

    // =============== RECOVERY REQUESTS ===============

    @GET("api/admin/password-recovery-requests/")
    suspend fun recoveryRequests(
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<RecoveryRequestListData>>

    /**
     * Has the same id-in-path shape as registrationRequest, under the password recovery path.
     */
    @GET("api/admin/password-recovery-requests/{id}/")
    suspend fun recoveryRequest(
        @Path("id") requestId: Long,
    ): Response<ApiResponse<RecoveryRequestDto>>

    /**
     * Unlike registration approval, this needs an ApproveRecoveryRequest body, and it replies with
     * ApprovedRecoveryDto rather than the RecoveryRequestDto that rejectRecovery returns.
     */
    @POST("api/admin/password-recovery-requests/{id}/approve/")
    suspend fun approveRecovery(
        @Path("id") requestId: Long,
        @Body request: ApproveRecoveryRequest,
    ): Response<ApiResponse<ApprovedRecoveryDto>>

    /**
     * Posts to the reject sub-path of the recovery request with a RejectRequest body.
     */
    @POST("api/admin/password-recovery-requests/{id}/reject/")
    suspend fun rejectRecovery(
        @Path("id") requestId: Long,
        @Body request: RejectRequest,
    ): Response<ApiResponse<RecoveryRequestDto>>

    // =============== ADMIN ACCOUNTS ===============

    @GET("api/admin/admins/")
    suspend fun admins(
        @Query("is_active") isActive: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminAccountListData>>

    /**
     * Detail lookup of one admin account, whose id fills {id}.
     */
    @GET("api/admin/admins/{id}/")
    suspend fun admin(@Path("id") adminId: Long): Response<ApiResponse<AdminAccountDto>>

    /**
     * Creation POSTs to the collection path itself rather than an {id} sub-path, as the new
     * account has no id yet.
     */
    @POST("api/admin/admins/")
    suspend fun createAdmin(@Body request: CreateAdminRequest): Response<ApiResponse<AdminAccountDto>>

    /**
     * Sends no body: the path id alone names the account, and the reply is that account as
     * AdminAccountDto.
     */
    @POST("api/admin/admins/{id}/deactivate/")
    suspend fun deactivateAdmin(@Path("id") adminId: Long): Response<ApiResponse<AdminAccountDto>>

    /**
     * Mirrors deactivateAdmin on the activate sub-path, with the same bodiless POST and the same
     * return type.
     */
    @POST("api/admin/admins/{id}/activate/")
    suspend fun activateAdmin(@Path("id") adminId: Long): Response<ApiResponse<AdminAccountDto>>
}
