/*
 * Draws the brand logo as either a full logo or a square badge, depending on showWordmark, and can
 * add a tagline underneath. Every logo dimension is scaled from badgeSize, so one parameter
 * resizes the whole mark. The two previews show each layout inside the app theme.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.R
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Both images use this as their contentDescription, so screen readers announce the same brand text
 * in either layout.
 */
private const val BRAND_NAME = "Apna Pay"

/** Brand logo drawn from the shipped logo assets, with an optional tagline below. */
@Composable
fun HawkBrandMark(
    modifier: Modifier = Modifier,
    badgeSize: Dp = 72.dp,
    showWordmark: Boolean = true,
    tagline: String? = null,
) {
    // Full logo when showWordmark is set, otherwise the square mark inside a bordered white badge.
    // On dark backgrounds the full logo gets a rounded white backing.
    val onDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        if (showWordmark) {
            val painter = painterResource(R.drawable.logo_apna_pay_full)
            // This width-to-height ratio feeds aspectRatio below, so the fixed height sets the
            // width. For example, the default 72dp badge gives a 126dp-tall logo, and a 3:1 logo
            // would then be 378dp wide.
            val aspect = painter.intrinsicSize.width / painter.intrinsicSize.height
            // The corner radius and padding scale with badgeSize. At 72dp that is about 20.16dp of
            // rounding and 12.96dp of padding on every side.
            val backing = if (onDark) {
                Modifier
                    .clip(RoundedCornerShape(badgeSize * 0.28f))
                    .background(Color.White)
                    .padding(badgeSize * 0.18f)
            } else {
                // On a light background the logo sits directly on the screen with no backing.
                Modifier
            }
            Box(
                modifier = backing,
                contentAlignment = Alignment.TopStart,
            ) {
                Image(
                    painter = painter,
                    contentDescription = BRAND_NAME,
                    modifier = Modifier
                        .height(badgeSize * 1.75f)
                        .aspectRatio(aspect),
                    contentScale = ContentScale.Fit,
                )
            }
        } else {
            // The clip and the border share this shape, so the outline follows the rounded
            // corners. Clipping before the background keeps the white fill inside those corners.
            val shape = RoundedCornerShape(badgeSize * 0.28f)
            Box(
                modifier = Modifier
                    .size(badgeSize)
                    .clip(shape)
                    .background(Color.White)
                    .border(1.dp, MaterialTheme.colorScheme.outline, shape),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.drawable.logo_apna_pay_mark),
                    contentDescription = BRAND_NAME,
                    modifier = Modifier.fillMaxWidth(0.74f),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        if (tagline != null) {
            // The full logo gets a wider gap above the tagline than the compact badge does.
            Spacer(modifier = Modifier.height(if (showWordmark) 10.dp else 4.dp))
            Text(
                text = tagline,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun HawkBrandMarkPreview() {
    Hawk_WalletTheme {
        // Shows the default 72dp full logo with a tagline.
        HawkBrandMark(tagline = "UPI Lite companion")
    }
}

@Preview(showBackground = true)
@Composable
private fun HawkBrandMarkBadgePreview() {
    Hawk_WalletTheme {
        // Shows the bordered badge at 96dp with no tagline.
        HawkBrandMark(badgeSize = 96.dp, showWordmark = false)
    }
}
