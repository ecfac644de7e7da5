/*
 * Fills the referral card of a registration request: a plain notice when no referrer is known,
 * otherwise the code, the referrer name, the optional masked mobile and, for pending requests, a
 * warning when the referrer is deactivated.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.theme.hawkCoral

@Composable
internal fun ColumnScope.RegistrationRequestDetailReferral(request: RegistrationRequestUi) {
    run {
        // The branch keys on referrerName rather than referralCode, so a code with no resolved
        // referrer still shows the no-referral notice.
        if (request.referrerName == null) {
            Text(
                text = "No referral code was given.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            DetailRow("Code", request.referralCode)
            DetailRow("Referrer", request.referrerName)
            request.referrerMobileMasked?.let { DetailRow("Referrer mobile", it) }
            // Comparing to false means an unknown (null) active flag shows no warning, and
            // reviewed requests never show it.
            if (request.referrerActive == false && request.isPending) {
                Text(
                    text = "The referrer is deactivated, so this request can't be approved with its referral. Reactivate the referrer or reject the request.",
                    style = MaterialTheme.typography.bodySmall,
                    color = hawkCoral,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}
