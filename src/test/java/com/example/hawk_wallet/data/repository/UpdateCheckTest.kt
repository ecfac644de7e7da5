/*
 * Checks how an UpdateCheckDto manifest resolves against the installed version, and how
 * isVersionNewer compares versions. isVersionNewer compares the parts as numbers and returns null
 * for shapes such as "1.2" or "1.2.3-beta".
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.model.UpdateCheckDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Builds a manifest in which only latest, force and url vary between cases.
     */
    private fun manifest(latest: String?, force: Boolean = false, url: String? = "https://cdn.example/a.apk") =
        UpdateCheckDto("1.2.0", latest, "1.0.0", true, true, force, url, "ab".repeat(32), 0, null)

    @Test
    fun manifestResolvesToTheRightOutcome() {
        // A forced newer version with no URL can't be installed, so it is RequiredButUnavailable.
        // The same manifest without force counts as UpToDate.
        assertEquals(UpdateCheckResult.RequiredButUnavailable, manifest("1.3.0", force = true, url = null).toCheckResult("1.2.0"))
        assertEquals(UpdateCheckResult.UpToDate, manifest("1.3.0", url = null).toCheckResult("1.2.0"))
        // force has no effect when latest equals the installed version.
        assertEquals(UpdateCheckResult.UpToDate, manifest("1.2.0", force = true).toCheckResult("1.2.0"))
        // 1.10.0 beats 1.9.9 because the middle parts compare as numbers, 10 > 9, not as text.
        // apkSize is expected to be null for this manifest.
        val available = manifest("1.10.0").toCheckResult("1.9.9") as UpdateCheckResult.Available
        assertEquals("1.10.0" to null, available.update.latestVersion to available.update.apkSize)
    }

    @Test
    fun versionsCompareNumericallyAndRejectOtherShapes() {
        assertEquals(true, isVersionNewer("1.10.0", "1.9.12"))
        assertEquals(false, isVersionNewer("2.0.0", "2.0.0"))
        assertEquals(null, isVersionNewer("1.2", "1.0.0"))
        assertEquals(null, isVersionNewer("1.2.3-beta", "1.0.0"))
    }
}
