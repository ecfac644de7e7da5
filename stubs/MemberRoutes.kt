// Stand-in for the wallet backend: member payment methods, offers, orders, pay-ins, home and team.
package com.example.hawk_wallet.stubs

import com.example.hawk_wallet.data.remote.model.BuyMethodDto
import com.example.hawk_wallet.data.remote.model.BuyMethodListData
import com.example.hawk_wallet.data.remote.model.BuyMethodListItemDto
import com.example.hawk_wallet.data.remote.model.BuyMethodSummaryDto
import com.example.hawk_wallet.data.remote.model.CommissionDto
import com.example.hawk_wallet.data.remote.model.CommissionPageDto
import com.example.hawk_wallet.data.remote.model.HomeBalanceDto
import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.remote.model.HomeDepositWithdrawalDto
import com.example.hawk_wallet.data.remote.model.HomeSummaryDto
import com.example.hawk_wallet.data.remote.model.HomeTransactionDto
import com.example.hawk_wallet.data.remote.model.HomeUserDto
import com.example.hawk_wallet.data.remote.model.MemberPayInDto
import com.example.hawk_wallet.data.remote.model.OfferDto
import com.example.hawk_wallet.data.remote.model.OfferListData
import com.example.hawk_wallet.data.remote.model.OrderDto
import com.example.hawk_wallet.data.remote.model.OrderListData
import com.example.hawk_wallet.data.remote.model.OrderPayoutMethodDto
import com.example.hawk_wallet.data.remote.model.PayInDto
import com.example.hawk_wallet.data.remote.model.PayInIntentDto
import com.example.hawk_wallet.data.remote.model.PayoutMethodDto
import com.example.hawk_wallet.data.remote.model.PayoutMethodListData
import com.example.hawk_wallet.data.remote.model.PayoutMethodListItemDto
import com.example.hawk_wallet.data.remote.model.PayoutProviderDto
import com.example.hawk_wallet.data.remote.model.ReferralInfoDto
import com.example.hawk_wallet.data.remote.model.TeamLevelDto
import com.example.hawk_wallet.data.remote.model.TeamMemberDto
import com.example.hawk_wallet.data.remote.model.TeamMembersPageDto
import com.example.hawk_wallet.data.remote.model.TeamSummaryDto
import com.example.hawk_wallet.data.remote.model.TransactionHistoryData
import java.math.BigDecimal
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate

val VPA = Regex("^[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}$")
private val UTR = Regex("^[0-9]{12}$")
val OPEN_ORDER = setOf("PAYMENT_REQUIRED", "PAYMENT_UNDER_REVIEW", "ACTIVE", "PAYOUT_IN_PROGRESS")
const val PAYEE_NAME = "Hawk Wallet"
const val MAX_QR_BYTES = 5 * 1024 * 1024

fun buySummary(m: PayMethod) = BuyMethodSummaryDto(m.id, m.provider.code, m.provider.name, m.label, m.upi)
fun orderMethod(m: PayMethod) = OrderPayoutMethodDto(m.id, m.provider.code, m.provider.name, m.label, m.upi)

fun StubState.latestPayIn(o: Order) = payIns.lastOrNull { it.order == o }

fun StubState.orderDto(o: Order) = OrderDto(
    o.id, o.reference, o.status, "INR", money(o.amount), rate(o.offer.rate), money(o.income), money(o.target),
    orderMethod(o.method), iso(o.claimed)!!, iso(o.expires), iso(o.activated), iso(o.completed), iso(o.claimed)!!, iso(o.updated)!!,
    latestPayIn(o)?.let { MemberPayInDto(it.id, it.status, money(it.amount), it.utr, it.rejection, buySummary(it.buyMethod), iso(it.submitted)!!, iso(it.updated)!!) },
)

fun payInDto(p: PayIn) = PayInDto(
    p.id, p.order.id, p.order.reference, money(p.amount), p.status, p.utr, p.order.offer.upi, p.rejection,
    buySummary(p.buyMethod), iso(p.submitted)!!, iso(p.updated)!!,
)

/** Inclusive IST dates for a `range` query, or the `start_date` / `end_date` pair when it is custom. */
fun dateRange(c: Call, range: String, days: Map<String, Long>): Pair<LocalDate, LocalDate> {
    val today = LocalDate.now(IST)
    if (range != "custom") {
        val span = days[range] ?: throw invalid("range", "Choose one of ${(days.keys + "custom").joinToString()}.")
        return today.minusDays(span - 1) to today
    }
    fun date(name: String) = c.q(name)?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw invalid(name, "Use a date like 2025-01-31.") }
        ?: throw invalid(name, "This field is required.")
    val (start, end) = date("start_date") to date("end_date")
    if (start.isAfter(end)) throw invalid("end_date", "The end date must not be before the start date.")
    return start to end
}

fun Instant.within(range: Pair<LocalDate, LocalDate>) = atZone(IST).toLocalDate().let { !it.isBefore(range.first) && !it.isAfter(range.second) }

private fun StubState.transactions(user: User): List<Pair<Instant, HomeTransactionDto>> {
    val buys = payIns.filter { it.order.userId == user.id }.map {
        val status = when (it.status) { "CONFIRMED" -> "SUCCESS"; "REJECTED" -> "REJECTED"; else -> "PENDING" }
        it.submitted to HomeTransactionDto("ORDER_PAYMENT", "Payment for order ${it.order.reference}", "-" + money(it.amount), status, iso(it.submitted)!!, it.order.reference, "payin-${it.id}")
    }
    val sells = payouts.filter { it.order.userId == user.id }.map {
        val at = it.paidAt ?: it.created
        val status = when (it.status) { "PAID" -> "SUCCESS"; "PENDING" -> "PENDING"; else -> it.status }
        at to HomeTransactionDto("PAYOUT", "Payout for order ${it.order.reference}", money(it.amount), status, iso(at)!!, it.order.reference, "payout-${it.id}")
    }
    return (buys + sells).sortedByDescending { it.first }
}

private fun Backend.methodRoutes(base: String, payout: Boolean) {
    fun listItem(m: PayMethod) = PayoutMethodListItemDto(m.id, PayoutProviderDto(m.provider.id, m.provider.code, m.provider.name), m.label, m.upi, m.isDefault, m.active, iso(m.created)!!, iso(m.updated)!!)
    fun dto(m: PayMethod): Any = if (payout) PayoutMethodDto(m.id, m.provider.id, m.provider.code, m.provider.name, m.label, m.upi, m.isDefault, m.active, iso(m.created)!!, iso(m.updated)!!)
        else BuyMethodDto(m.id, m.provider.id, m.provider.code, m.provider.name, m.label, m.upi, m.isDefault, m.active, iso(m.created)!!, iso(m.updated)!!)
    fun mine(c: Call) = state.methods.filter { it.userId == c.me.id && it.payout == payout }
    fun find(c: Call) = mine(c).firstOrNull { it.id == c.id() } ?: throw ApiError(404, "Payment method not found.", "payment_method_not_found")

    route("GET", base) { c ->
        val items = mine(c).sortedWith(compareByDescending<PayMethod> { it.active }.thenByDescending { it.isDefault }.thenBy { it.id })
        if (payout) PayoutMethodListData(items.map(::listItem))
        else BuyMethodListData(items.map { listItem(it).run { BuyMethodListItemDto(id, provider, label, upi_id, is_default, is_active, created_at, updated_at) } })
    }

    route("POST", base) { c ->
        val fields: (String) -> String? = if (payout) { name -> c.parts[name]?.text } else c::str
        val code = fields("provider_code")?.trim()
        val provider = state.providers.firstOrNull { it.code == code && it.business == payout }
            ?: throw invalid("provider_code", "Choose a supported provider.")
        val upi = fields("upi_id")?.trim().orEmpty()
        if (!VPA.matches(upi)) throw invalid("upi_id", "Enter a valid UPI ID, like name@bank.")
        val label = fields("label")?.trim().orEmpty()
        if (label.length > 50) throw invalid("label", "Keep the label under 50 characters.")
        val qr = if (!payout) null else c.parts["qr_image"]?.let { Upload(it.fileName ?: "qr", it.type.orEmpty(), it.bytes) }
            ?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("qr_image", "Upload the QR code of this UPI ID.")
        if (qr != null && (qr.type !in setOf("image/png", "image/jpeg", "image/webp") || qr.bytes.size > MAX_QR_BYTES)) {
            throw invalid("qr_image", "Upload a PNG, JPEG or WebP image of at most 5 MB.")
        }
        if (mine(c).any { it.active && it.upi.equals(upi, ignoreCase = true) }) {
            throw ApiError(409, "You have already added this UPI ID.", "duplicate_upi_id", mapOf("upi_id" to listOf("You have already added this UPI ID.")))
        }
        val method = PayMethod(state.next("method"), c.me.id, payout, provider, label, upi, now(), qr)
        method.isDefault = mine(c).none { it.active && it.isDefault }
        state.methods += method
        Ok(dto(method), "Payment method added.")
    }

    route("POST", "$base{id}/default/") { c ->
        val method = find(c)
        if (!method.active) throw ApiError(409, "This payment method is no longer active.", "payment_method_inactive")
        mine(c).forEach { if (it.isDefault) { it.isDefault = false; it.updated = now() } }
        method.isDefault = true
        method.updated = now()
        Ok(dto(method), "Default payment method updated.")
    }

    route("POST", "$base{id}/deactivate/") { c ->
        val method = find(c)
        if (method.active) {
            method.active = false
            method.updated = now()
            if (method.isDefault) {
                method.isDefault = false
                mine(c).firstOrNull { it.active }?.let { it.isDefault = true; it.updated = now() }
            }
        }
        Ok(dto(method), "Payment method removed.")
    }
}

fun Backend.memberRoutes() {
    methodRoutes("api/payout-methods/", payout = true)
    methodRoutes("api/buy-methods/", payout = false)

    route("GET", "api/orders/offers/") { c ->
        fun amount(name: String) = c.q(name)?.let {
            it.toBigDecimalOrNull()?.takeIf { a -> a.signum() >= 0 } ?: throw ApiError(400, "Enter a valid amount range.", "invalid_amount_filter")
        }
        val min = amount("min_amount")
        val max = amount("max_amount")
        if (min != null && max != null && min > max) throw ApiError(400, "The minimum amount is above the maximum.", "invalid_amount_filter")
        val offers = state.offers.filter { it.active && it.quantity != 0 && (min == null || it.amount >= min) && (max == null || it.amount <= max) }
        OfferListData(offers.sortedBy { it.amount }.map { OfferDto(it.id, "INR", money(it.amount), rate(it.rate), money(it.income), money(it.amount + it.income), null) })
    }

    route("GET", "api/orders/") { c -> OrderListData(state.orders.filter { it.userId == c.me.id }.sortedByDescending { it.id }.map { state.orderDto(it) }) }

    fun myOrder(c: Call) = state.orders.firstOrNull { it.id == c.id() && it.userId == c.me.id } ?: throw ApiError(404, "Order not found.", "order_not_found")

    route("GET", "api/orders/{id}/") { c -> state.orderDto(myOrder(c)) }

    route("POST", "api/orders/claim/") { c ->
        val offerId = c.long("offer_id") ?: throw invalid("offer_id", "This field is required.")
        val methodId = c.long("payout_method_id") ?: throw invalid("payout_method_id", "This field is required.")
        state.idempotent("claim:${c.me.id}", c.str("idempotency_key"), "$offerId|$methodId", { id -> Ok(state.orderDto(state.orders.first { it.id == id }), "Order claimed.") }) {
            val offer = state.offers.firstOrNull { it.id == offerId } ?: throw ApiError(404, "This offer no longer exists.", "offer_not_found")
            if (!offer.active) throw ApiError(409, "This offer is not available.", "offer_unavailable")
            if (offer.quantity == 0) throw ApiError(409, "This offer is sold out.", "offer_sold_out")
            val active = state.methods.filter { it.userId == c.me.id && it.payout && it.active }
            if (active.isEmpty()) throw ApiError(409, "Add a payout method before claiming an order.", "no_active_payout_method")
            val method = active.firstOrNull { it.id == methodId } ?: throw ApiError(409, "That payout method is no longer available.", "payout_method_unavailable")
            offer.quantity = offer.quantity?.minus(1)
            Order(state.next("order"), c.me.id, offer, method, now()).also { state.orders += it }.id
        }
    }

    route("POST", "api/orders/{id}/pay-in-intent/") { c ->
        val order = myOrder(c)
        if (order.status != "PAYMENT_REQUIRED") throw ApiError(409, "This order can no longer be paid.", "order_not_payable")
        val token = state.token().also { order.intentToken = it }
        val vpa = order.offer.upi
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
        val uri = "upi://pay?pa=${enc(vpa)}&pn=${enc(PAYEE_NAME)}&am=${money(order.amount)}&cu=INR&tn=${enc("Order ${order.reference}")}&tr=${order.reference}"
        PayInIntentDto(order.reference, money(order.amount), "INR", vpa, PAYEE_NAME, uri, token)
    }

    route("POST", "api/orders/{id}/pay-in/") { c ->
        val order = myOrder(c)
        val utr = c.str("utr")?.trim().orEmpty()
        val buyId = c.long("buy_method_id")
        state.idempotent("payin:${c.me.id}", c.str("idempotency_key"), "${order.id}|$utr|$buyId", { id -> Ok(payInDto(state.payIns.first { it.id == id }), "Payment submitted for review.") }) {
            if (utr.isEmpty()) throw invalid("utr", "Enter the UTR of your payment.")
            if (!UTR.matches(utr)) throw ApiError(400, "The UTR must be exactly 12 digits.", "invalid_utr", mapOf("utr" to listOf("The UTR must be exactly 12 digits.")))
            val buyMethods = state.methods.filter { it.userId == c.me.id && !it.payout && it.active }
            if (buyMethods.isEmpty()) throw ApiError(400, "Add the UPI ID you pay from first.", "buy_method_required")
            val buy = buyMethods.firstOrNull { it.id == buyId } ?: throw ApiError(409, "That payment method is no longer available.", "buy_method_unavailable")
            if (order.status != "PAYMENT_REQUIRED") throw ApiError(409, "This order can no longer be paid.", "order_not_payable")
            if (order.intentToken == null || order.intentToken != c.str("intent_token")) {
                throw ApiError(409, "This payment request has expired. Please try again.", "invalid_pay_in_intent")
            }
            if (state.payIns.any { it.utr == utr && it.status != "REJECTED" }) {
                throw ApiError(409, "This UTR has already been submitted.", "utr_already_submitted", mapOf("utr" to listOf("This UTR has already been submitted.")))
            }
            val payIn = PayIn(state.next("payin"), order, utr, buy, now())
            state.payIns += payIn
            order.status = "PAYMENT_UNDER_REVIEW"
            order.intentToken = null
            order.updated = payIn.submitted
            payIn.id
        }
    }

    route("GET", "api/home/") { c ->
        val me = c.me
        val mine = state.orders.filter { it.userId == me.id }
        val commissions = state.commissions.filter { it.userId == me.id }.map { it.amount }.total()
        val settled = mine.filter { it.status == "COMPLETED" }.map { it.income }.total() + commissions
        val unsettled = mine.filter { it.status in OPEN_ORDER && it.status != "PAYMENT_REQUIRED" }.map { it.income }.total()
        val month = LocalDate.now(IST).withDayOfMonth(1) to LocalDate.now(IST)
        val deposit = state.payIns.filter { it.order.userId == me.id && it.status == "CONFIRMED" && it.submitted.within(month) }.map { it.amount }.total()
        val withdrawal = state.payouts.filter { it.order.userId == me.id && it.status == "PAID" && it.paidAt!!.within(month) }.map { it.amount }.total()
        HomeData(
            HomeUserDto(me.id, me.name),
            HomeBalanceDto(money(settled), money(unsettled)),
            HomeSummaryDto(money(settled), mine.count { it.status in OPEN_ORDER },
                money(state.payouts.filter { it.order.userId == me.id && it.status == "PENDING" }.map { it.amount }.total())),
            HomeDepositWithdrawalDto(money(deposit), money(withdrawal)),
            state.transactions(me).take(5).map { it.second },
        )
    }

    route("GET", "api/home/transactions/") { c ->
        val range = c.q("range") ?: "30d"
        val dates = dateRange(c, range, mapOf("7d" to 7L, "15d" to 15L, "30d" to 30L))
        val type = c.q("type") ?: "all"
        val kind = mapOf("all" to null, "buy" to "ORDER_PAYMENT", "sell" to "PAYOUT")
        if (type !in kind) throw invalid("type", "Choose all, buy or sell.")
        val rows = state.transactions(c.me).filter { it.first.within(dates) && (kind[type] == null || it.second.type == kind[type]) }.map { it.second }
        val page = Page(rows, c)
        TransactionHistoryData(page.items, range, dates.first.toString(), dates.second.toString(), type, page.page, page.size, page.total, page.hasNext)
    }

    route("GET", "api/team/referral/") { c ->
        val team = state.team(c.me)
        ReferralInfoDto(c.me.referralCode, null, team.count { it.first == 1 }, team.size,
            money(state.commissions.filter { it.userId == c.me.id }.map { it.amount }.total()))
    }

    route("GET", "api/team/summary/") { c ->
        val team = state.team(c.me)
        val mine = state.commissions.filter { it.userId == c.me.id }
        val depth = maxOf(state.rates.keys.maxOrNull() ?: 0, team.maxOfOrNull { it.first } ?: 0)
        val levels = (1..depth).map { level ->
            val earned = mine.filter { it.level == level }
            TeamLevelDto(level, level in state.rates, state.rates[level]?.let(::rate), team.count { it.first == level }, earned.size, money(earned.map { it.amount }.total()))
        }
        TeamSummaryDto(team.count { it.first == 1 }, team.size, team.count { it.first in state.rates }, money(mine.map { it.amount }.total()), mine.size, levels)
    }

    route("GET", "api/team/members/") { c ->
        val level = c.qInt("level")
        val rows = state.team(c.me).filter { level == null || it.first == level }.sortedByDescending { it.second.joined }
        val page = Page(rows, c)
        TeamMembersPageDto(page.items.map { (l, u) -> TeamMemberDto(l, u.name, mask(u.mobile), iso(u.joined)!!) }, page.page, page.size, page.total, page.hasNext)
    }

    route("GET", "api/team/commissions/") { c ->
        val page = Page(state.commissions.filter { it.userId == c.me.id }.sortedByDescending { it.id }, c)
        CommissionPageDto(page.items.map {
            CommissionDto(it.id, money(it.amount), it.level, rate(it.rate), money(it.payIn.amount), it.source.name, mask(it.source.mobile), it.payIn.id, it.payIn.order.reference, iso(it.created)!!)
        }, page.page, page.size, page.total, page.hasNext)
    }
}

/** Confirming a pay-in pays each upline member the commission rate of their level on the order amount. */
fun StubState.payCommissions(payIn: PayIn) {
    var level = 1
    var upline = user(user(payIn.order.userId)?.referrerId)
    while (upline != null && level <= (rates.keys.maxOrNull() ?: 0)) {
        rates[level]?.let { r ->
            commissions += Commission(next("commission"), upline!!.id, payIn.amount.multiply(r).divide(BigDecimal(100), 2, java.math.RoundingMode.HALF_UP), level, r, user(payIn.order.userId)!!, payIn, now())
        }
        upline = user(upline.referrerId)
        level++
    }
}
