/*
 * Defines the app's fixed ARGB color constants, read by the theme and by screens.
 */
package com.example.hawk_wallet.ui.theme

import androidx.compose.ui.graphics.Color

val HawkIndigo = Color(0xFF4F46E5)
val HawkVioletBlue = Color(0xFF6D5DF6)
val HawkCoral = Color(0xFFE5484D)
val HawkCoralSoft = Color(0xFFFDECEC)
val HawkEmerald = Color(0xFF059669)
val TextSecondary = Color(0xFF6B7280)

/**
 * These lower-case names alias the same colors. JvmName renames their getters, because otherwise
 * they would clash on the JVM with the getters of the upper-case properties.
 */
@get:JvmName("getHawkIndigoColor")
val hawkIndigo = HawkIndigo
@get:JvmName("getHawkVioletBlueColor")
val hawkVioletBlue = HawkVioletBlue
@get:JvmName("getHawkCoralColor")
val hawkCoral = HawkCoral
@get:JvmName("getHawkCoralSoftColor")
val hawkCoralSoft = HawkCoralSoft
@get:JvmName("getHawkEmeraldColor")
val hawkEmerald = HawkEmerald
/**
 * These shades have no upper-case twin, so their getters need no rename.
 */
val hawkEmeraldSoft = Color(0xFFD1FAE5)
val hawkAmber = Color(0xFFF59E0B)
val hawkAmberSoft = Color(0xFFFEF3C7)
val hawkAmberDark = Color(0xFFB45309)
