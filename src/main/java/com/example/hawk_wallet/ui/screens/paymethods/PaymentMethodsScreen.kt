/*
 * Renders a two-tab screen of saved payment methods, buy on one tab and sell on the other, fed by
 * two view models whose state flows are collected in PaymentMethodsScreen. That entry point
 * refreshes both lists once and sends each view model's message to one shared snackbar, calling
 * messageShown after it. It also bundles each view model's callbacks into a MethodListActions that
 * is passed down. PaymentMethodsContent keeps only the selected tab and picks which list to draw.
 * The sell list chooses among a spinner, a full-screen error, an empty state and a lazy list, and
 * it holds the pending deactivation id that opens a confirmation dialog.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.HawkBottomNavigation
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel
import com.example.hawk_wallet.ui.model.PaymentProviderOption
import com.example.hawk_wallet.ui.model.ProviderSide
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/** Tab indices accepted by [PaymentMethodsScreen]'s `initialTab`. */
internal const val PAYMENT_METHODS_TAB_BUY = 0
/**
 * These values double as TabRow indices, so they must match the order in which the two Tab entries
 * are declared in PaymentMethodsContent.
 */
internal const val PAYMENT_METHODS_TAB_SELL = 1

/**
 * Horizontal inset of the sell list's content padding, applied through its LazyColumn.
 */
private val ScreenHorizontalPadding = 20.dp

/**
 * Buy and sell payment methods in two tabs. Both lists are refreshed when the screen first
 * appears, and view-model messages are shown in a snackbar.
 */
@Composable
fun PaymentMethodsScreen(
    sellViewModel: PaymentMethodsViewModel,
    buyViewModel: BuyMethodsViewModel,
    onBackClick: () -> Unit,
    onAddSellClick: () -> Unit,
    onAddBuyClick: () -> Unit,
    initialTab: Int = PAYMENT_METHODS_TAB_BUY,
    onBottomNavSelect: (HawkNavDestination) -> Unit = {}
) {
    // Each collected state recomposes this function on every new emission; the two lists are
    // tracked separately, so one can be loading while the other already shows data.
    val sellState by sellViewModel.uiState.collectAsState()
    val buyState by buyViewModel.uiState.collectAsState()
    // Remembered so that the same host survives recomposition, and both message effects below post
    // into it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so the refresh runs once when this composable enters composition, not on each
    // recomposition; leaving and re-entering the screen refreshes again.
    LaunchedEffect(Unit) {
        sellViewModel.refresh()
        buyViewModel.refresh()
    }
    // Keyed on the message text. showSnackbar suspends until the snackbar is dismissed or times
    // out, and only then is messageShown called; if the message changes first, the effect restarts
    // and the old call is skipped. The same text set twice with no change in between does not
    // restart it.
    LaunchedEffect(sellState.message) {
        sellState.message?.let { snackbarHostState.showSnackbar(it); sellViewModel.messageShown() }
    }
    // Shares the host with the sell effect; SnackbarHostState shows one snackbar at a time, so a
    // buy and a sell message arriving together are shown one after the other.
    LaunchedEffect(buyState.message) {
        buyState.message?.let { snackbarHostState.showSnackbar(it); buyViewModel.messageShown() }
    }
    // The method references are bound to this view-model instance, so Retry, Make default and
    // Deactivate on the sell tab always reach the sell view model.
    val sellActions = MethodListActions(
        onAdd = onAddSellClick,
        onRetry = sellViewModel::refresh,
        onMakeDefault = sellViewModel::makeDefault,
        onDeactivate = sellViewModel::deactivate
    )
    val buyActions = MethodListActions(
        onAdd = onAddBuyClick,
        onRetry = buyViewModel::refresh,
        onMakeDefault = buyViewModel::makeDefault,
        onDeactivate = buyViewModel::deactivate
    )
    // Everything from here down takes plain state and callbacks, which is what lets the previews
    // at the end draw it without any view model.
    PaymentMethodsContent(
        initialTab = initialTab,
        sellState = sellState,
        buyState = buyState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        sellActions = sellActions,
        buyActions = buyActions,
        onBottomNavSelect = onBottomNavSelect
    )
}

@Composable
private fun PaymentMethodsContent(
    initialTab: Int,
    sellState: PaymentMethodsUiState,
    buyState: BuyMethodsUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    sellActions: MethodListActions,
    buyActions: MethodListActions,
    onBottomNavSelect: (HawkNavDestination) -> Unit = {}
) {
    // rememberSaveable keeps the chosen tab across configuration changes; initialTab is read only
    // on first composition, so a later change to it has no effect.
    var tab by rememberSaveable { mutableIntStateOf(initialTab) }
    Scaffold(
        topBar = { HawkBackTopBar("Payment Methods", onBackClick) },
        bottomBar = { HawkBottomNavigation(HawkNavDestination.WALLET, onBottomNavSelect) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The tab order here must agree with the index constants: Buy first at 0, Sell second
            // at 1.
            TabRow(
                selectedTabIndex = tab,
                containerColor = MaterialTheme.colorScheme.background
            ) {
                Tab(
                    selected = tab == PAYMENT_METHODS_TAB_BUY,
                    onClick = { tab = PAYMENT_METHODS_TAB_BUY },
                    text = { Text("Buy") }
                )
                Tab(
                    selected = tab == PAYMENT_METHODS_TAB_SELL,
                    onClick = { tab = PAYMENT_METHODS_TAB_SELL },
                    text = { Text("Sell") }
                )
            }
            // Any tab value other than PAYMENT_METHODS_TAB_BUY draws the sell list.
            if (tab == PAYMENT_METHODS_TAB_BUY) {
                // Arguments go by position, in the same order as the named arguments of the sell
                // call below.
                BuyMethodsList(
                    buyState.methods,
                    buyState.isLoading,
                    buyState.loadError,
                    buyState.busyMethodId,
                    buyActions
                )
            } else {
                SellMethodsList(
                    methods = sellState.methods,
                    isLoading = sellState.isLoading,
                    loadError = sellState.loadError,
                    busyMethodId = sellState.busyMethodId,
                    actions = sellActions
                )
            }
        }
    }
}

/** SELL accounts, default first, then newest first. Deactivation asks for confirmation. */
@Composable
private fun SellMethodsList(
    methods: List<PaymentMethodUiModel>,
    isLoading: Boolean,
    loadError: String?,
    busyMethodId: Long?,
    actions: MethodListActions
) {
    // Default accounts come first, then higher ids first. For example, ids 3 (default), 5 and 7
    // come out as 3, 7, 5. The sort reruns only when the methods list passed in differs, by
    // equality, from the one last remembered.
    val ordered = remember(methods) {
        methods.sortedWith(compareByDescending<PaymentMethodUiModel> { it.isDefault }.thenByDescending { it.id })
    }
    // Id of the account waiting for deactivation confirmation; null while no dialog is shown.
    val pendingDeactivateId = rememberSaveable { mutableStateOf<Long?>(null) }
    when {
        // Branch order matters. The spinner and the full-screen error appear only when there is
        // nothing to show, and loading beats error, so an empty list that is loading with an error
        // set still shows the spinner. Once accounts exist, a reload or error keeps them visible.
        ordered.isEmpty() && isLoading ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        // Full-screen error only when the list is empty; with accounts present the same error
        // becomes the banner inside the list.
        ordered.isEmpty() && loadError != null -> LoadError(loadError, actions.onRetry)
        ordered.isEmpty() -> EmptyPaymentMethods(onAddClick = actions.onAdd)
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = ScreenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Data and an error together: the accounts stay on screen and a retry banner is placed
            // above them.
            if (loadError != null) {
                item {
                    SellLoadErrorBanner(message = loadError, onRetry = actions.onRetry)
                }
            }
            item {
                Text(
                    text = "WHERE BUY-SIDE CUSTOMERS SEND MONEY TO",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }
            // Rows are keyed by account id, so each row keeps its identity when the order changes,
            // for example after make-default moves an account to the top; ids must be unique
            // within the list, because LazyColumn rejects duplicate keys.
            items(ordered, key = { it.id }) { method ->
                SellMethodItem(
                    model = method,
                    busyMethodId = busyMethodId,
                    actions = actions,
                    pendingDeactivateId = pendingDeactivateId
                )
            }
            // The add button is the last item, so it scrolls with the accounts instead of staying
            // pinned.
            item {
                SellMethodsFooter(actions)
            }
        }
    }
    // Drawn outside the when, so the dialog does not depend on which branch is shown. Confirm
    // calls onDeactivate and then clears the id; dismiss only clears it. Because the id is
    // saveable, an open dialog reappears after a configuration change.
    pendingDeactivateId.value?.let { id ->
        DeactivateDialog(
            title = "Deactivate this SELL account?",
            text = "You won't be able to choose it for new orders. Orders you've already claimed keep " +
                "paying out to it. You can add it again later.",
            onConfirm = {
                actions.onDeactivate(id)
                pendingDeactivateId.value = null
            },
            onDismiss = { pendingDeactivateId.value = null }
        )
    }
}

/**
 * Stacks the shared error banner over a Retry text button; used for errors that come while
 * accounts are already listed.
 */
@Composable
internal fun SellLoadErrorBanner(message: String, onRetry: () -> Unit) {
    Column {
        AuthErrorBanner(message = message)
        TextButton(onClick = onRetry) { Text("Retry") }
    }
}

/**
 * Deactivate does not reach the view model from here: it only records this account's id, which
 * makes SellMethodsList show the confirmation dialog.
 */
@Composable
private fun SellMethodItem(
    model: PaymentMethodUiModel,
    busyMethodId: Long?,
    actions: MethodListActions,
    pendingDeactivateId: MutableState<Long?>
) {
    MethodCard(
        method = model,
        caption = sellAccountCaption(model.providerCode),
        busyMethodId = busyMethodId,
        onMakeDefault = { actions.onMakeDefault(model.id) },
        onDeactivate = { pendingDeactivateId.value = model.id }
    )
}

@Composable
private fun SellMethodsFooter(actions: MethodListActions) {
    AddMethodButton(text = "Add SELL Account", onClick = actions.onAdd)
}

/**
 * One saved account: provider, label and UPI ID, with make-default and deactivate actions. While
 * any account is busy the actions are disabled; the busy one shows a spinner.
 */
@Composable
internal fun MethodCard(
    method: PaymentMethodUiModel,
    caption: String?,
    busyMethodId: Long?,
    onMakeDefault: () -> Unit,
    onDeactivate: () -> Unit
) {
    // Both the lookup by provider code and its logo can be null; in either case the logo and its
    // spacer are skipped together, so no gap is left.
    OrderCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PaymentProviderOption.fromCode(method.providerCode)?.logoRes?.let {
                Image(painterResource(it), contentDescription = null, modifier = Modifier.size(32.dp))
                Spacer(modifier = Modifier.width(10.dp))
            }
            // Weight 1 gives the text column all remaining width, which pushes the Default or
            // Inactive badge to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = method.label.ifBlank { method.providerName },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = method.upiId,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                caption?.let {
                    Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Default takes precedence: an account that is both default and inactive shows only
            // "Default".
            if (method.isDefault) {
                Text("Default", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            } else if (!method.isActive) {
                Text("Inactive", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Inactive accounts get no action row at all, so nothing can be made default or
        // deactivated from them.
        if (method.isActive) Row(verticalAlignment = Alignment.CenterVertically) {
            // The spinner shows only on the card whose id matches busyMethodId.
            if (busyMethodId == method.id) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            }
            Spacer(modifier = Modifier.weight(1f))
            if (!method.isDefault) {
                // Buttons are disabled on every card whenever any id is busy, not only on the busy
                // card, so these buttons can start only one operation at a time.
                TextButton(onClick = onMakeDefault, enabled = busyMethodId == null) { Text("Make default") }
            }
            TextButton(onClick = onDeactivate, enabled = busyMethodId == null) {
                Text("Deactivate account", color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** Provider-specific chip/caption copy for a SELL account (business vs personal side). */
internal fun sellAccountCaption(providerCode: String): String? {
    // An unknown provider code returns null, and MethodCard then leaves out the caption line.
    val option = PaymentProviderOption.fromCode(providerCode) ?: return null
    // The when is an expression with no else branch, so it compiles only while every ProviderSide
    // value has a branch here.
    return when (option.side) {
        ProviderSide.PERSONAL -> "Existing SELL account"
        ProviderSide.BUSINESS -> "Business account"
    }
}

/**
 * The dialog keeps no state of its own; the caller controls whether it is shown. A tap outside,
 * the back action and Cancel all go to onDismiss.
 */
@Composable
internal fun DeactivateDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("Deactivate", color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { Text(text) }
    )
}

/**
 * Empty state for the sell tab: an icon in a tinted circle, a title, a short explanation and an
 * add button, centred on the screen.
 */
@Composable
private fun EmptyPaymentMethods(
    onAddClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The circle uses the brand indigo at 8% alpha as its fill, with the icon tinted in
            // full indigo.
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .background(HawkIndigo.copy(alpha = 0.08f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.AccountBalanceWallet,
                    contentDescription = null,
                    tint = HawkIndigo,
                    modifier = Modifier.size(40.dp)
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            SellTag()
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "No SELL accounts yet",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Add the UPI account where Orvane should send your payouts. " +
                    "You need one before you can claim an order.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(28.dp))
            AddMethodButton(
                text = "Add SELL Account",
                onClick = onAddClick
            )
        }
    }
}

/**
 * Full-screen error with a fixed title over the given message and a Retry button; used only when
 * there are no accounts to show.
 */
@Composable
internal fun LoadError(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Couldn't load your payment methods",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = onRetry,
                shape = RoundedCornerShape(16.dp)
            ) { Text("Retry") }
        }
    }
}

/**
 * Full-width, 52 dp tall button with a leading plus icon; shared by the sell footer and the empty
 * state.
 */
@Composable
internal fun AddMethodButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Opens on the buy tab with one default, active account, so the card shows the Default badge and
 * no Make default button.
 */
@Preview(showBackground = true, showSystemUi = true, name = "Buy methods")
@Composable
private fun PaymentMethodsBuyPreview() {
    Hawk_WalletTheme {
        PaymentMethodsContent(
            initialTab = PAYMENT_METHODS_TAB_BUY,
            sellState = PaymentMethodsUiState.EMPTY,
            buyState = BuyMethodsUiState(
                methods = listOf(
                    PaymentMethodUiModel(
                        id = 1,
                        providerCode = "PHONEPE",
                        providerName = "PhonePe",
                        label = "Main",
                        upiId = "jane@ybl",
                        qrImageUri = null,
                        isDefault = true,
                        isActive = true
                    )
                )
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            sellActions = MethodListActions(onMakeDefault = {}, onDeactivate = {}),
            buyActions = MethodListActions(onMakeDefault = {}, onDeactivate = {})
        )
    }
}

/**
 * The account has a blank label, so the card falls back to the provider name. It is not default,
 * so Make default appears, and its caption comes from sellAccountCaption.
 */
@Preview(showBackground = true, showSystemUi = true, name = "Sell methods")
@Composable
private fun PaymentMethodsSellPreview() {
    Hawk_WalletTheme {
        PaymentMethodsContent(
            initialTab = PAYMENT_METHODS_TAB_SELL,
            sellState = PaymentMethodsUiState(
                methods = listOf(
                    PaymentMethodUiModel(
                        id = 10,
                        providerCode = "BHARATPE",
                        providerName = "BharatPe",
                        label = "",
                        upiId = "jane@upi",
                        qrImageUri = null,
                        isDefault = false,
                        isActive = true
                    )
                )
            ),
            buyState = BuyMethodsUiState.EMPTY,
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            sellActions = MethodListActions(onMakeDefault = {}, onDeactivate = {}),
            buyActions = MethodListActions(onMakeDefault = {}, onDeactivate = {})
        )
    }
}

/**
 * Empty sell state with no accounts; which empty-list branch is drawn depends on the loading and
 * error flags of PaymentMethodsUiState.EMPTY.
 */
@Preview(showBackground = true, showSystemUi = true, name = "Sell empty")
@Composable
private fun PaymentMethodsEmptySellPreview() {
    Hawk_WalletTheme {
        PaymentMethodsContent(
            initialTab = PAYMENT_METHODS_TAB_SELL,
            sellState = PaymentMethodsUiState.EMPTY,
            buyState = BuyMethodsUiState.EMPTY,
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            sellActions = MethodListActions(onMakeDefault = {}, onDeactivate = {}),
            buyActions = MethodListActions(onMakeDefault = {}, onDeactivate = {})
        )
    }
}
