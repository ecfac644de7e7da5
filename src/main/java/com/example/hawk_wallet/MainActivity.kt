/*
 * Entry point that builds the app's dependencies once per onCreate and hands them to the Compose
 * UI. It stores the installed version name in AppCompatibility and creates a single
 * SessionManager. That manager goes to every NetworkModule provider except the app-update API and
 * the APK download client. Each API is wrapped in its repository, and the repositories, session
 * manager and session refresher are passed to HawkApp. The activity also reports user interactions
 * to the session manager and flushes that activity record when it stops.
 */
package com.example.hawk_wallet

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.AppCompatibility
import com.example.hawk_wallet.data.remote.NetworkModule
import com.example.hawk_wallet.data.repository.AdminDashboardRepository
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.data.repository.ApkDownloadPolicy
import com.example.hawk_wallet.data.repository.AppPackageInfo
import com.example.hawk_wallet.data.repository.AppUpdateRepository
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.data.repository.ContentResolverQrImageReader
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.data.repository.PayoutMethodRepository
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.data.repository.SupportAttachmentFiles
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.navigation.HawkApp
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import java.io.File

class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate and read in onUserInteraction and onStop, which the platform calls only
     * after onCreate, so the lateinit is initialised before those reads.
     */
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val appPackageInfo = AppPackageInfo(applicationContext)
        // Written to a shared static field before the first NetworkModule call below, so anything
        // reading it during client construction sees the installed version.
        AppCompatibility.installedVersionName = appPackageInfo.installedVersionName
        sessionManager = SessionManager(applicationContext)

        // The refresher uses the same SessionManager as every API, so all of them see one session
        // state; it is handed to HawkApp rather than to a repository.
        val sessionRefresher = NetworkModule.provideSessionRefresher(sessionManager)
        val authRepository = AuthRepository(NetworkModule.provideAuthApi(sessionManager))
        val homeRepository = HomeRepository(NetworkModule.provideHomeApi(sessionManager))
        // One reader instance is shared by the payout method and admin order repositories.
        val qrImageReader = ContentResolverQrImageReader(applicationContext.contentResolver)
        val payoutMethodRepository = PayoutMethodRepository(
            NetworkModule.providePayoutMethodApi(sessionManager),
            qrImageReader
        )
        val buyMethodRepository = BuyMethodRepository(NetworkModule.provideBuyMethodApi(sessionManager))
        val orderRepository = OrderRepository(NetworkModule.provideOrderApi(sessionManager))
        val adminOrderRepository = AdminOrderRepository(
            NetworkModule.provideAdminOrderApi(sessionManager),
            qrImageReader
        )
        val adminDashboardRepository = AdminDashboardRepository(NetworkModule.provideAdminDashboardApi(sessionManager))
        val adminUserRepository = AdminUserRepository(NetworkModule.provideAdminUserApi(sessionManager))
        val adminManagementRepository = AdminManagementRepository(NetworkModule.provideAdminManagementApi(sessionManager))
        val teamRepository = TeamRepository(NetworkModule.provideTeamApi(sessionManager))
        val profileRepository = ProfileRepository(NetworkModule.provideProfileApi(sessionManager))
        // Attachment handling gets the content resolver and the app cache directory, so any files
        // it writes there can be cleared by the system.
        val supportChatRepository = SupportChatRepository(
            NetworkModule.provideSupportChatApi(sessionManager),
            SupportAttachmentFiles(applicationContext.contentResolver, applicationContext.cacheDir)
        )
        // Built without the session manager, unlike the repositories above; downloaded update
        // files live under filesDir/app_updates, which is private app storage and survives cache
        // clearing.
        val appUpdateRepository = AppUpdateRepository(
            api = NetworkModule.provideAppUpdateApi(),
            downloadClient = NetworkModule.provideApkDownloadClient(),
            packageInfo = appPackageInfo,
            updatesDir = File(applicationContext.filesDir, "app_updates"),
            downloadPolicy = ApkDownloadPolicy(true),
        )

        // Each run of onCreate builds a fresh set of repositories, so one is created again
        // whenever the activity is recreated.
        setContent {
            Hawk_WalletTheme {
                HawkApp(
                    authRepository = authRepository,
                    homeRepository = homeRepository,
                    payoutMethodRepository = payoutMethodRepository,
                    buyMethodRepository = buyMethodRepository,
                    orderRepository = orderRepository,
                    adminOrderRepository = adminOrderRepository,
                    adminDashboardRepository = adminDashboardRepository,
                    adminUserRepository = adminUserRepository,
                    adminManagementRepository = adminManagementRepository,
                    teamRepository = teamRepository,
                    profileRepository = profileRepository,
                    supportChatRepository = supportChatRepository,
                    appUpdateRepository = appUpdateRepository,
                    sessionManager = sessionManager,
                    sessionRefresher = sessionRefresher
                )
            }
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Called by the platform on each touch, key or trackball event, so this runs often and
        // should stay cheap.
        sessionManager.recordUserActivity()
    }

    override fun onStop() {
        super.onStop()
        // Runs after super.onStop whenever the activity leaves the foreground, so activity
        // recorded in onUserInteraction is handed off before the process may be killed.
        sessionManager.flushUserActivity()
    }
}
