// Stand-in for the wallet backend: the admin side (dashboard, orders, pay-ins, payouts, offers, members, sign-ups, recovery, admins, audit, reports).
package com.example.hawk_wallet.stubs

import com.example.hawk_wallet.data.remote.model.AdminAccountDto
import com.example.hawk_wallet.data.remote.model.AdminAccountListData
import com.example.hawk_wallet.data.remote.model.AdminDashboardDto
import com.example.hawk_wallet.data.remote.model.AdminMemberSummaryDto
import com.example.hawk_wallet.data.remote.model.AdminOfferDto
import com.example.hawk_wallet.data.remote.model.AdminOrderDto
import com.example.hawk_wallet.data.remote.model.AdminOrderListData
import com.example.hawk_wallet.data.remote.model.AdminOrderMemberDto
import com.example.hawk_wallet.data.remote.model.AdminPayInDto
import com.example.hawk_wallet.data.remote.model.AdminPayInItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayInListData
import com.example.hawk_wallet.data.remote.model.AdminPayInOrderDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutListData
import com.example.hawk_wallet.data.remote.model.AdminPayoutOrderDto
import com.example.hawk_wallet.data.remote.model.AdminReportDto
import com.example.hawk_wallet.data.remote.model.AdminUserDetailDto
import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.data.remote.model.AdminUserListData
import com.example.hawk_wallet.data.remote.model.AdminUserOrderDto
import com.example.hawk_wallet.data.remote.model.AdminWorkloadDto
import com.example.hawk_wallet.data.remote.model.AdminWorkloadRowDto
import com.example.hawk_wallet.data.remote.model.ApprovedRecoveryDto
import com.example.hawk_wallet.data.remote.model.AuditActionDto
import com.example.hawk_wallet.data.remote.model.AuditActorDto
import com.example.hawk_wallet.data.remote.model.AuditEventDto
import com.example.hawk_wallet.data.remote.model.AuditEventListData
import com.example.hawk_wallet.data.remote.model.CountsByStatusDto
import com.example.hawk_wallet.data.remote.model.MemberReportDto
import com.example.hawk_wallet.data.remote.model.PayInReportDto
import com.example.hawk_wallet.data.remote.model.PayoutDto
import com.example.hawk_wallet.data.remote.model.PayoutReportDto
import com.example.hawk_wallet.data.remote.model.RecoveryAccountDto
import com.example.hawk_wallet.data.remote.model.RecoveryRequestDto
import com.example.hawk_wallet.data.remote.model.RecoveryRequestListData
import com.example.hawk_wallet.data.remote.model.RecoveryReviewerDto
import com.example.hawk_wallet.data.remote.model.RegistrationPersonDto
import com.example.hawk_wallet.data.remote.model.RegistrationReferrerDto
import com.example.hawk_wallet.data.remote.model.RegistrationRequestDto
import com.example.hawk_wallet.data.remote.model.RegistrationRequestListData
import com.example.hawk_wallet.data.remote.model.ReviewedPayInDto
import com.example.hawk_wallet.data.remote.model.SystemReportDto
import com.example.hawk_wallet.data.remote.model.TotalActiveDto
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO

private val UTR = Regex("^[0-9]{12}$")
private val WHOLE_RUPEES = Regex("^[0-9]+(\\.0{1,2})?$")
private val METHODS = setOf("CALLBACK_REGISTERED_MOBILE", "IN_PERSON_IDENTITY_CHECK", "OTHER_APPROVED_PROCEDURE")
private val ACTIONS = linkedMapOf(
    "auth.login" to "Signed in", "auth.temporary_login" to "Signed in with a temporary password",
    "auth.password_changed" to "Changed password", "auth.password_recovery_completed" to "Completed password recovery",
    "offer.create" to "Created an offer", "payin.confirm" to "Confirmed a pay-in", "payin.reject" to "Rejected a pay-in",
    "payout.create" to "Created a payout", "payout.paid" to "Marked a payout paid", "payout.cancel" to "Cancelled a payout",
    "user.activate" to "Activated a member", "user.deactivate" to "Deactivated a member",
    "user.approve_account" to "Approved an account", "user.reject_account" to "Rejected an account",
    "registration.approve" to "Approved a sign-up", "registration.reject" to "Rejected a sign-up",
    "recovery.approve" to "Approved a password recovery", "recovery.reject" to "Rejected a password recovery",
    "admin.create" to "Created an admin", "admin.activate" to "Activated an admin", "admin.deactivate" to "Deactivated an admin",
    "support.close" to "Closed a support conversation",
)

/** The UPI id in a QR image: the `pa` of a upi://pay link, or a bare VPA; null when none can be read. */
fun readUpiQr(bytes: ByteArray): String? {
    val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
    val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
    val source = RGBLuminanceSource(image.width, image.height, pixels)
    val hints = mapOf(DecodeHintType.TRY_HARDER to true)
    val text = listOf(HybridBinarizer(source), GlobalHistogramBinarizer(source)).firstNotNullOfOrNull {
        runCatching { QRCodeReader().decode(BinaryBitmap(it), hints).text }.getOrNull()
    }?.trim() ?: return null
    val vpa = if (text.startsWith("upi:", ignoreCase = true)) {
        runCatching { URI(text).rawQuery }.getOrNull().orEmpty().split('&')
            .map { it.split('=', limit = 2) }.firstOrNull { it[0] == "pa" && it.size == 2 }
            ?.let { URLDecoder.decode(it[1], "UTF-8") }
    } else text
    return vpa?.takeIf { VPA.matches(it) }
}

private fun reason(c: Call, field: String): String {
    val text = (c.str(field) ?: c.str("reason"))?.trim().orEmpty()
    if (text.isEmpty()) throw invalid(field, "Enter a reason.")
    if (text.length > 500) throw invalid(field, "Keep the reason under 500 characters.")
    return text
}

private fun filterBool(c: Call, name: String) = c.q(name)?.let { it.toBooleanStrictOrNull() ?: throw invalid(name, "Use true or false.") }
private fun User.matches(search: String?) = search == null || name.contains(search, true) || mobile.contains(search)

fun Backend.adminRoutes() {
    val gson = Gson()

    fun member(u: User) = AdminMemberSummaryDto(u.id, u.name, mask(u.mobile))
    fun adminUser(u: User) = AdminUserDto(u.id, u.name, mask(u.mobile), u.role, u.verified, u.active, iso(u.joined)!!)
    fun committed(o: Order) = o.target - state.remaining(o)
    fun paid(o: Order) = state.payouts.filter { it.order == o && it.status == "PAID" }.map { it.amount }.total()
    fun awaiting(o: Order) = o.status == "PAYMENT_UNDER_REVIEW" || o.status == "ACTIVE" || o.status == "PAYOUT_IN_PROGRESS"
    fun payoutRow(p: Payout) = AdminPayoutDto(p.id, money(p.amount), p.status, p.utr, p.createdBy, p.paidBy, iso(p.created)!!, iso(p.paidAt),
        p.order.method.provider.code, p.order.method.provider.name, p.order.method.upi, p.reason)
    fun orderDto(o: Order) = AdminOrderDto(
        o.id, o.reference, o.status, "INR", AdminOrderMemberDto(o.userId, state.user(o.userId)!!.name), money(o.amount), rate(o.offer.rate),
        money(o.income), money(o.target), money(committed(o)), money(paid(o)), iso(o.claimed)!!, iso(o.expires), iso(o.activated), iso(o.completed),
        iso(o.claimed)!!, iso(o.updated)!!, o.offer.upi, orderMethod(o.method),
        state.latestPayIn(o)?.let { AdminPayInDto(it.id, it.status, money(it.amount), it.utr, it.rejection, buySummary(it.buyMethod), iso(it.submitted)!!, iso(it.reviewed), iso(it.updated)!!) },
        money(state.remaining(o)), state.payouts.filter { it.order == o }.map(::payoutRow),
    )
    fun payInItem(p: PayIn) = AdminPayInItemDto(
        p.id, p.status, money(p.amount), p.utr, iso(p.submitted)!!, iso(p.reviewed),
        AdminPayInOrderDto(p.order.id, p.order.reference, p.order.status, money(p.order.amount), money(p.order.target)),
        member(state.user(p.order.userId)!!), p.order.offer.upi, buySummary(p.buyMethod), p.rejection, state.user(p.reviewedBy)?.name,
    )
    fun payoutItem(p: Payout) = AdminPayoutItemDto(
        p.id, p.status, money(p.amount), p.order.method.provider.code, p.order.method.provider.name, iso(p.created)!!, iso(p.paidAt),
        AdminPayoutOrderDto(p.order.id, p.order.reference, p.order.status, money(p.order.target), money(committed(p.order)), money(paid(p.order)), money(state.remaining(p.order))),
        member(state.user(p.order.userId)!!), p.order.method.upi, p.utr, p.reason, state.user(p.createdBy)?.name, state.user(p.paidBy)?.name,
    )
    fun payoutDto(p: Payout) = PayoutDto(
        p.id, p.order.id, p.order.reference, p.order.status, money(committed(p.order)), money(paid(p.order)), money(p.amount), p.status, p.utr,
        p.createdBy, p.paidBy, iso(p.created)!!, iso(p.paidAt), iso(p.updated)!!,
    )
    fun reviewed(p: PayIn) = ReviewedPayInDto(p.id, p.order.id, p.status, p.order.status, p.rejection, iso(p.reviewed))
    fun workload(a: User) = AdminWorkloadDto(
        state.conversations.count { it.status == "OPEN" && it.assignee == a.id },
        state.payouts.count { it.status == "PENDING" && it.createdBy == a.id },
        state.payIns.count { it.reviewedBy == a.id }, state.payouts.count { it.paidBy == a.id },
    )
    fun account(a: User, me: User) = AdminAccountDto(a.id, a.name, mask(a.mobile), a.role, a.verified, a.active, iso(a.joined)!!, workload(a),
        a.id == me.id, me.role == "SUPER_ADMIN" && a.id != me.id && a.role == "ADMIN")
    fun registration(r: Registration): RegistrationRequestDto {
        val referrer = state.users.firstOrNull { it.referralCode.equals(r.code, true) }
        return RegistrationRequestDto(r.id, r.name, mask(r.mobile), r.status, iso(r.submitted)!!, r.ip, r.code,
            referrer?.let { RegistrationReferrerDto(it.id, it.name, mask(it.mobile), it.referralCode, it.active) }, iso(r.reviewed),
            state.user(r.reviewedBy)?.let { RegistrationPersonDto(it.id, it.name, mask(it.mobile)) }, r.reason, r.createdUserId)
    }
    fun recovery(r: Recovery) = RecoveryRequestDto(
        r.id, RecoveryAccountDto(r.user.id, r.user.name, r.user.mobile, mask(r.user.mobile), r.user.role, r.user.active, r.user.verified),
        r.status, iso(r.requested)!!, r.ip, iso(r.reviewed), state.user(r.reviewedBy)?.let { RecoveryReviewerDto(it.id, it.name) },
        r.method, r.note, r.reason, iso(r.completed), r.tempState, iso(r.tempExpires),
    )
    fun auditDto(a: Audit) = AuditEventDto(a.id, a.action, ACTIONS[a.action] ?: a.action,
        a.actor?.let { AuditActorDto(it.id, it.name, it.role, mask(it.mobile)) }, a.targetType, a.targetId, iso(a.created)!!, a.ip,
        a.meta.mapValues { gson.toJsonTree(it.value) })

    fun order(c: Call) = state.orders.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Order not found.", "order_not_found")
    fun payIn(c: Call) = state.payIns.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Pay-in not found.", "payin_not_found")
    fun payout(c: Call) = state.payouts.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Payout not found.", "payout_not_found")
    fun memberUser(c: Call) = state.users.firstOrNull { it.id == c.id() && it.role == "MEMBER" } ?: throw ApiError(404, "Member not found.", "user_not_found")
    fun adminUser(c: Call) = state.users.firstOrNull { it.id == c.id() && it.role != "MEMBER" } ?: throw ApiError(404, "Admin not found.", "admin_not_found")
    fun registration(c: Call) = state.registrations.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Sign-up request not found.", "registration_request_not_found")
    fun recovery(c: Call) = state.recoveries.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Recovery request not found.", "recovery_request_not_found")

    route("GET", "api/admin/dashboard/", Access.ADMIN) { _ ->
        AdminDashboardDto(
            state.users.count { it.role == "MEMBER" }, state.orders.count { it.status in OPEN_ORDER },
            state.payIns.count { it.status == "UNDER_REVIEW" }, state.payouts.count { it.status == "PENDING" },
            state.openSupportCount(), state.orders.count(::awaiting),
        )
    }

    // Orders, pay-ins, payouts, offers.

    route("GET", "api/admin/orders/", Access.ADMIN) { c ->
        val status = c.q("status")
        val waiting = filterBool(c, "awaiting_action") == true
        val search = c.q("search")
        val rows = state.orders.filter { o ->
            (status == null || o.status == status) && (!waiting || awaiting(o)) &&
                (search == null || o.reference.contains(search, true) || state.user(o.userId)!!.matches(search))
        }.sortedByDescending { it.id }
        val page = Page(rows, c)
        AdminOrderListData(page.items.map(::orderDto), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/orders/{id}/", Access.ADMIN) { c -> orderDto(order(c)) }

    route("GET", "api/admin/pay-ins/", Access.ADMIN) { c ->
        val status = c.q("status")
        val search = c.q("search")
        val rows = state.payIns.filter { p ->
            (status == null || p.status == status) &&
                (search == null || p.utr.contains(search) || p.order.reference.contains(search, true) || state.user(p.order.userId)!!.matches(search))
        }.sortedByDescending { it.id }
        val page = Page(rows, c)
        AdminPayInListData(page.items.map(::payInItem), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/pay-ins/{id}/", Access.ADMIN) { c -> payInItem(payIn(c)) }

    route("POST", "api/admin/pay-ins/{id}/confirm/", Access.ADMIN) { c ->
        val p = payIn(c)
        state.idempotent("payin-review", c.str("idempotency_key"), "confirm|${p.id}", { Ok(reviewed(p), "Pay-in confirmed.") }) {
            if (p.status != "UNDER_REVIEW") throw ApiError(409, "This pay-in has already been reviewed.", "payin_already_reviewed")
            p.status = "CONFIRMED"
            p.reviewed = now()
            p.reviewedBy = c.me.id
            p.updated = p.reviewed!!
            p.order.status = "ACTIVE"
            p.order.activated = p.reviewed
            p.order.expires = null
            p.order.updated = p.reviewed!!
            state.payCommissions(p)
            state.audit(c, "payin.confirm", "pay_in", p.id, "order" to p.order.reference, "amount" to money(p.amount))
            p.id
        }
    }

    route("POST", "api/admin/pay-ins/{id}/reject/", Access.ADMIN) { c ->
        val p = payIn(c)
        val why = reason(c, "rejection_reason")
        state.idempotent("payin-review", c.str("idempotency_key"), "reject|${p.id}|$why", { Ok(reviewed(p), "Pay-in rejected.") }) {
            if (p.status != "UNDER_REVIEW") throw ApiError(409, "This pay-in has already been reviewed.", "payin_already_reviewed")
            p.status = "REJECTED"
            p.rejection = why
            p.reviewed = now()
            p.reviewedBy = c.me.id
            p.updated = p.reviewed!!
            p.order.status = "PAYMENT_REQUIRED"
            p.order.expires = p.reviewed!!.plus(30, ChronoUnit.MINUTES)
            p.order.updated = p.reviewed!!
            state.audit(c, "payin.reject", "pay_in", p.id, "order" to p.order.reference, "reason" to why)
            p.id
        }
    }

    route("GET", "api/admin/payouts/", Access.ADMIN) { c ->
        val status = c.q("status")
        val search = c.q("search")
        val rows = state.payouts.filter { p ->
            (status == null || p.status == status) && (search == null || p.order.reference.contains(search, true) ||
                p.utr.contains(search) || p.order.method.upi.contains(search, true) || state.user(p.order.userId)!!.matches(search))
        }.sortedByDescending { it.id }
        val page = Page(rows, c)
        AdminPayoutListData(page.items.map(::payoutItem), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/payouts/{id}/", Access.ADMIN) { c -> payoutItem(payout(c)) }
    route("GET", "api/admin/payouts/{id}/payout-method/qr/", Access.ADMIN) { c ->
        val qr = payout(c).order.method.qr ?: throw ApiError(404, "This payout method has no QR image.", "qr_not_found")
        Raw(qr.bytes, qr.type.ifEmpty { "application/octet-stream" })
    }

    route("POST", "api/admin/orders/{id}/payouts/", Access.ADMIN) { c ->
        val o = order(c)
        val amount = c.str("amount")?.trim().orEmpty()
        state.idempotent("payout-create", c.str("idempotency_key"), "${o.id}|$amount", { id -> Ok(payoutDto(state.payouts.first { it.id == id }), "Payout created.") }) {
            if (!WHOLE_RUPEES.matches(amount) || BigDecimal(amount).signum() <= 0) throw invalid("amount", "Enter a whole-rupee amount greater than zero.")
            if (o.status != "ACTIVE" && o.status != "PAYOUT_IN_PROGRESS") throw ApiError(409, "This order is not ready for payouts.", "order_not_payable")
            if (BigDecimal(amount) > state.remaining(o)) throw ApiError(409, "The amount is more than what remains to be paid out (${money(state.remaining(o))}).", "payout_exceeds_remaining")
            val p = Payout(state.next("payout"), o, BigDecimal(amount), c.me.id, now())
            state.payouts += p
            o.status = "PAYOUT_IN_PROGRESS"
            o.updated = p.created
            state.audit(c, "payout.create", "payout", p.id, "order" to o.reference, "amount" to money(p.amount))
            p.id
        }
    }

    route("POST", "api/admin/payouts/{id}/paid/", Access.ADMIN) { c ->
        val p = payout(c)
        val utr = c.str("utr")?.trim().orEmpty()
        state.idempotent("payout-paid", c.str("idempotency_key"), "${p.id}|$utr", { Ok(payoutDto(p), "Payout marked as paid.") }) {
            if (!UTR.matches(utr)) throw invalid("utr", "UTR must be exactly 12 digits, with no spaces.")
            when (p.status) {
                "PAID" -> throw ApiError(409, "This payout is already paid.", "payout_already_paid")
                "CANCELLED" -> throw ApiError(409, "This payout was cancelled.", "payout_already_cancelled")
                "PENDING" -> Unit
                else -> throw ApiError(409, "This payout is not pending.", "payout_not_pending")
            }
            if (p.order.status != "PAYOUT_IN_PROGRESS") throw ApiError(409, "This order is not being paid out.", "order_not_in_payout")
            p.status = "PAID"
            p.utr = utr
            p.paidBy = c.me.id
            p.paidAt = now()
            p.updated = p.paidAt!!
            if (paid(p.order).compareTo(p.order.target) == 0) {
                p.order.status = "COMPLETED"
                p.order.completed = p.paidAt
            }
            p.order.updated = p.paidAt!!
            state.audit(c, "payout.paid", "payout", p.id, "order" to p.order.reference, "utr" to utr)
            p.id
        }
    }

    route("POST", "api/admin/payouts/{id}/cancel/", Access.ADMIN) { c ->
        val p = payout(c)
        val why = reason(c, "cancellation_reason")
        state.idempotent("payout-cancel", c.str("idempotency_key"), "${p.id}|$why", { Ok(payoutDto(p), "Payout cancelled.") }) {
            when (p.status) {
                "PAID" -> throw ApiError(409, "A paid payout cannot be cancelled.", "payout_not_cancellable")
                "CANCELLED" -> throw ApiError(409, "This payout was already cancelled.", "payout_already_cancelled")
                "PENDING" -> Unit
                else -> throw ApiError(409, "This payout is not pending.", "payout_not_pending")
            }
            p.status = "CANCELLED"
            p.reason = why
            p.updated = now()
            if (state.payouts.none { it.order == p.order && it.status != "CANCELLED" }) p.order.status = "ACTIVE"
            p.order.updated = p.updated
            state.audit(c, "payout.cancel", "payout", p.id, "order" to p.order.reference, "reason" to why)
            p.id
        }
    }

    route("POST", "api/admin/offers/", Access.ADMIN) { c ->
        val parts = c.parts
        fun text(name: String) = parts[name]?.text?.trim()?.takeIf { it.isNotEmpty() }
        val amount = text("order_amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 }
            ?: throw invalid("order_amount", "Enter an amount greater than zero.")
        val incomeRate = text("income_rate")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it <= BigDecimal(100) }
            ?: throw invalid("income_rate", "Enter a rate above 0 and at most 100.")
        val quantity = text("quantity_available")?.let { it.toIntOrNull()?.takeIf { q -> q > 0 } ?: throw invalid("quantity_available", "Enter a whole number above zero.") }
        val active = text("is_active")?.toBooleanStrictOrNull() ?: true
        val qr = parts["pay_in_qr"]?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("pay_in_qr", "Upload the QR code members pay to.")
        state.idempotent("offer", text("idempotency_key"), "$amount|$incomeRate|$quantity|$active|${qr.bytes.contentHashCode()}", { id ->
            val o = state.offers.first { it.id == id }
            Ok(AdminOfferDto(o.id, "INR", money(o.amount), rate(o.rate), money(o.income), money(o.amount + o.income), o.quantity, o.active, o.upi, iso(o.created)!!), "Offer created.")
        }) {
            if (qr.type !in setOf("image/png", "image/jpeg", "image/webp") || qr.bytes.size > MAX_QR_BYTES) {
                throw invalid("pay_in_qr", "Upload a PNG, JPEG or WebP image of at most 5 MB.")
            }
            val upi = readUpiQr(qr.bytes) ?: throw invalid("pay_in_qr", "We couldn't find a UPI ID in this QR code.")
            val offer = Offer(state.next("offer"), amount, incomeRate, quantity, active, upi, Upload(qr.fileName ?: "qr", qr.type!!, qr.bytes), now())
            state.offers += offer
            state.audit(c, "offer.create", "offer", offer.id, "order_amount" to money(amount), "income_rate" to rate(incomeRate), "pay_in_upi_id" to upi)
            offer.id
        }
    }

    // Members.

    route("GET", "api/admin/users/", Access.ADMIN) { c ->
        val active = filterBool(c, "is_active")
        val verified = filterBool(c, "is_verified")
        val search = c.q("search")
        val rows = state.users.filter { it.role == "MEMBER" && (active == null || it.active == active) && (verified == null || it.verified == verified) && it.matches(search) }
            .sortedByDescending { it.joined }
        val page = Page(rows, c)
        AdminUserListData(page.items.map(::adminUser), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/users/{id}/", Access.ADMIN) { c ->
        val u = memberUser(c)
        val orders = state.orders.filter { it.userId == u.id }.sortedByDescending { it.id }
        AdminUserDetailDto(adminUser(u), orders.size, orders.groupingBy { it.status }.eachCount(),
            state.payIns.filter { it.order.userId == u.id }.groupingBy { it.status }.eachCount(),
            orders.take(5).map { AdminUserOrderDto(it.id, it.reference, it.status, money(it.amount), money(it.income), money(it.target), iso(it.claimed)!!) })
    }
    for ((verb, active) in listOf("activate" to true, "deactivate" to false)) {
        route("POST", "api/admin/users/{id}/$verb/", Access.ADMIN) { c ->
            val u = memberUser(c)
            if (u.active != active) {
                u.active = active
                if (!active) state.revokeSessions(u.id)
                state.audit(c, "user.$verb", "user", u.id)
            }
            Ok(adminUser(u), if (active) "Member activated." else "Member deactivated.")
        }
    }
    route("POST", "api/admin/users/{id}/approve-account/", Access.ADMIN) { c ->
        val u = memberUser(c)
        val method = c.str("verification_method")
        if (method !in METHODS) throw invalid("verification_method", "Choose how the member was verified.")
        val note = c.str("verification_note")?.trim().orEmpty()
        if (method == "OTHER_APPROVED_PROCEDURE" && note.isEmpty()) throw invalid("verification_note", "Describe the procedure that was followed.")
        if (c.json.get("ownership_verified")?.asBoolean != true) throw invalid("ownership_verified", "Confirm that the member owns this number.")
        if (u.verified) throw ApiError(409, "This account is already verified.", "account_already_verified")
        u.verified = true
        u.active = true
        state.audit(c, "user.approve_account", "user", u.id, "verification_method" to method, "verification_note" to note)
        Ok(adminUser(u), "Account approved.")
    }
    route("POST", "api/admin/users/{id}/reject-account/", Access.ADMIN) { c ->
        val u = memberUser(c)
        val why = reason(c, "rejection_reason")
        if (u.verified) throw ApiError(409, "This account is already verified.", "account_already_verified")
        u.active = false
        u.rejectionReason = why
        state.revokeSessions(u.id)
        state.audit(c, "user.reject_account", "user", u.id, "reason" to why)
        Ok(adminUser(u), "Account rejected.")
    }

    // Sign-ups and password recovery.

    route("GET", "api/admin/registration-requests/", Access.ADMIN) { c ->
        val status = c.q("status")
        val search = c.q("search")
        val rows = state.registrations.filter { (status == null || it.status == status) && (search == null || it.name.contains(search, true) || it.mobile.contains(search)) }
            .sortedByDescending { it.submitted }
        val page = Page(rows, c)
        RegistrationRequestListData(page.items.map(::registration), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/registration-requests/{id}/", Access.ADMIN) { c -> registration(registration(c)) }
    route("POST", "api/admin/registration-requests/{id}/approve/", Access.ADMIN) { c ->
        val r = registration(c)
        if (r.status != "PENDING") throw ApiError(409, "This sign-up has already been reviewed.", "registration_already_reviewed")
        if (state.users.any { it.mobile == r.mobile }) throw ApiError(409, "An account with this mobile number already exists.", "mobile_number_taken")
        val referrer = state.users.firstOrNull { it.referralCode.equals(r.code, true) && it.active }
        val id = state.next("user")
        val code = "HAWK" + r.name.filter(Char::isLetter).uppercase().take(4) + id
        state.users += User(id, r.name, r.mobile, r.password, "MEMBER", true, true, referrer?.id, code, now())
        r.status = "APPROVED"
        r.reviewed = now()
        r.reviewedBy = c.me.id
        r.createdUserId = id
        state.audit(c, "registration.approve", "registration_request", r.id, "user_id" to id)
        Ok(registration(r), "Sign-up approved.")
    }
    route("POST", "api/admin/registration-requests/{id}/reject/", Access.ADMIN) { c ->
        val r = registration(c)
        val why = reason(c, "rejection_reason")
        if (r.status != "PENDING") throw ApiError(409, "This sign-up has already been reviewed.", "registration_already_reviewed")
        r.status = "REJECTED"
        r.reason = why
        r.reviewed = now()
        r.reviewedBy = c.me.id
        state.audit(c, "registration.reject", "registration_request", r.id, "reason" to why)
        Ok(registration(r), "Sign-up rejected.")
    }

    route("GET", "api/admin/password-recovery-requests/", Access.ADMIN) { c ->
        val status = c.q("status")
        val search = c.q("search")
        val rows = state.recoveries.filter { (status == null || it.status == status) && it.user.matches(search) }.sortedByDescending { it.id }
        val page = Page(rows, c)
        RecoveryRequestListData(page.items.map(::recovery), page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/password-recovery-requests/{id}/", Access.ADMIN) { c -> recovery(recovery(c)) }
    route("POST", "api/admin/password-recovery-requests/{id}/approve/", Access.ADMIN) { c ->
        val r = recovery(c)
        val method = c.str("verification_method")
        if (method !in METHODS) throw invalid("verification_method", "Choose how the owner was verified.")
        val note = c.str("verification_note")?.trim().orEmpty()
        if (method == "OTHER_APPROVED_PROCEDURE" && note.isEmpty()) throw invalid("verification_note", "Describe the procedure that was followed.")
        if (c.json.get("ownership_verified")?.asBoolean != true) throw invalid("ownership_verified", "Confirm that the owner was verified.")
        if (r.status == "EXPIRED") throw ApiError(409, "This request has expired.", "recovery_request_expired")
        if (r.status != "PENDING") throw ApiError(409, "This request has already been reviewed.", "recovery_already_reviewed")
        val temporary = "Hw" + state.token(6).filter(Char::isLetterOrDigit).take(6) + (10..99).random()
        r.status = "APPROVED"
        r.method = method!!
        r.note = note
        r.reviewed = now()
        r.reviewedBy = c.me.id
        r.tempState = "ISSUED"
        r.tempExpires = r.reviewed!!.plus(TEMP_PASSWORD_HOURS, ChronoUnit.HOURS)
        r.user.tempPassword = temporary
        r.user.tempExpires = r.tempExpires
        r.user.lockedUntil = null
        state.audit(c, "recovery.approve", "password_recovery_request", r.id, "verification_method" to method)
        Ok(ApprovedRecoveryDto(recovery(r), temporary, iso(r.tempExpires)!!), "Recovery approved. Give the member the temporary password.")
    }
    route("POST", "api/admin/password-recovery-requests/{id}/reject/", Access.ADMIN) { c ->
        val r = recovery(c)
        val why = reason(c, "rejection_reason")
        if (r.status == "EXPIRED") throw ApiError(409, "This request has expired.", "recovery_request_expired")
        if (r.status != "PENDING") throw ApiError(409, "This request has already been reviewed.", "recovery_already_reviewed")
        r.status = "REJECTED"
        r.reason = why
        r.reviewed = now()
        r.reviewedBy = c.me.id
        state.audit(c, "recovery.reject", "password_recovery_request", r.id, "reason" to why)
        Ok(recovery(r), "Recovery request rejected.")
    }

    // Admin accounts.

    route("GET", "api/admin/admins/", Access.ADMIN) { c ->
        val active = filterBool(c, "is_active")
        val search = c.q("search")
        val rows = state.users.filter { it.role != "MEMBER" && (active == null || it.active == active) && it.matches(search) }.sortedBy { it.id }
        val page = Page(rows, c)
        AdminAccountListData(page.items.map { account(it, c.me) }, page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/admins/{id}/", Access.ADMIN) { c -> account(adminUser(c), c.me) }
    route("POST", "api/admin/admins/", Access.SUPER_ADMIN) { c ->
        val name = c.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw invalid("name", "Name is required.")
        val mobile = requireMobile(c.str("mobile_number"))
        if (state.users.any { it.mobile == mobile }) throw invalid("mobile_number", "An account with this mobile number already exists.")
        val password = requireNewPassword(c.str("password"), c.str("confirm_password"), "password", "confirm_password")
        val id = state.next("user")
        val admin = User(id, name, mobile, password, "ADMIN", true, true, null, "HAWK$id", now())
        state.users += admin
        state.audit(c, "admin.create", "user", id)
        Ok(account(admin, c.me), "Admin account created.")
    }
    for ((verb, active) in listOf("activate" to true, "deactivate" to false)) {
        route("POST", "api/admin/admins/{id}/$verb/", Access.SUPER_ADMIN) { c ->
            val a = adminUser(c)
            if (a.id == c.me.id || a.role != "ADMIN") throw ApiError(403, "You cannot change the status of this account.", "permission_denied")
            if (a.active != active) {
                a.active = active
                if (!active) state.revokeSessions(a.id)
                state.audit(c, "admin.$verb", "user", a.id)
            }
            Ok(account(a, c.me), if (active) "Admin activated." else "Admin deactivated.")
        }
    }

    // Audit log and reports.

    route("GET", "api/admin/audit-events/", Access.ADMIN) { c ->
        val action = c.q("action")
        fun day(name: String) = c.q(name)?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw invalid(name, "Use a date like 2025-01-31.") }
        val from = day("date_from") ?: LocalDate.MIN
        val to = day("date_to") ?: LocalDate.MAX
        val search = c.q("search")
        val rows = state.audits.filter { a ->
            (action == null || a.action == action) && a.created.within(from to to) &&
                (search == null || listOf(a.actor?.name, a.actor?.mobile, a.targetId, a.targetType, ACTIONS[a.action]).any { it?.contains(search, true) == true })
        }.sortedByDescending { it.id }
        val page = Page(rows, c)
        AuditEventListData(page.items.map(::auditDto), ACTIONS.map { AuditActionDto(it.key, it.value) }, page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/audit-events/{id}/", Access.ADMIN) { c ->
        auditDto(state.audits.firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Audit event not found.", "audit_event_not_found"))
    }

    route("GET", "api/admin/reports/", Access.ADMIN) { c ->
        val range = c.q("range") ?: throw invalid("range", "This field is required.")
        val dates = dateRange(c, range, mapOf("today" to 1L, "7d" to 7L, "30d" to 30L))
        val orders = state.orders.filter { it.claimed.within(dates) }
        val payIns = state.payIns.filter { it.submitted.within(dates) }
        val payouts = state.payouts.filter { it.created.within(dates) }
        val joined = state.users.filter { it.role == "MEMBER" && it.joined.within(dates) }
        val support = state.conversations.filter { it.created.within(dates) }
        AdminReportDto(
            range, dates.first.toString(), dates.second.toString(), IST.id,
            CountsByStatusDto(orders.size, orders.groupingBy { it.status }.eachCount()),
            PayInReportDto(payIns.size, payIns.groupingBy { it.status }.eachCount(), money(payIns.filter { it.status == "CONFIRMED" }.map { it.amount }.total())),
            PayoutReportDto(payouts.size, payouts.groupingBy { it.status }.eachCount(),
                money(payouts.filter { it.status == "PAID" }.map { it.amount }.total()), money(payouts.filter { it.status == "PENDING" }.map { it.amount }.total())),
            MemberReportDto(joined.size, joined.count { it.verified }, orders.map { it.userId }.distinct().size),
            CountsByStatusDto(support.size, support.groupingBy { it.status }.eachCount()),
        )
    }

    route("GET", "api/admin/system-report/", Access.ADMIN) { _ ->
        val admins = state.users.filter { it.role != "MEMBER" }
        val members = state.users.filter { it.role == "MEMBER" }
        SystemReportDto(
            TotalActiveDto(admins.size, admins.count { it.active }), TotalActiveDto(members.size, members.count { it.active }),
            state.orders.count { it.status in OPEN_ORDER }, state.payIns.count { it.status == "UNDER_REVIEW" },
            state.payouts.count { it.status == "PENDING" }, state.openSupportCount(),
            state.conversations.count { conv -> conv.status == "OPEN" && conv.assignee != null && state.user(conv.assignee)?.active != true },
            admins.map { a -> workload(a).run { AdminWorkloadRowDto(a.id, a.name, a.role, a.active, open_support_conversations, pending_payouts_created, pay_ins_reviewed, payouts_paid) } },
        )
    }
}
