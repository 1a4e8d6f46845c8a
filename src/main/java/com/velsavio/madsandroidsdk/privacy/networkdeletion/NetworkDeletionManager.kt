/*
 * Decides after a live-ops config load whether to report which ad networks are present, and skips
 * the report once the current app version has been registered successfully. onLiveOpsLoad runs its
 * gates on the calling thread: the delete flag, consent from the data protection policy, the
 * declared AD_ID permission and a usable advertising ID. It then launches registerNetworkHistory
 * on the IO dispatcher. That method checks context, user ID and app version, compares the version
 * with the one stored in SharedPreferences, builds the request and posts it. It stores the version
 * only after a successful response.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import android.content.Context
import android.content.pm.PackageManager
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable

/**
 * Registers the present ad networks with the backend after a live-ops config load,
 * once per app version.
 */
internal class NetworkDeletionManager {

    /**
     * Each early return leaves the stored version unchanged, so a later live-ops load tries again.
     */
    internal suspend fun registerNetworkHistory(advertisingId: String) {
        val context = MediationUtils.context
        if (context == null) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "NetworkDeletionManager - Network Deletion - Context not available - Skipping request"
            )
            return
        }

        val userId = MediationController.userId
        if (userId.isNullOrEmpty()) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "NetworkDeletionManager - Network Deletion - User ID not available - Skipping request"
            )
            return
        }

        val appVersion = MediationUtils.getAppVersion()
        if (appVersion.isBlank()) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "NetworkDeletionManager - Network Deletion - App version not available - Skipping request"
            )
            return
        }

        // Example: stored "1.4.0" and current "1.4.0" returns here. Current "1.5.0" goes on, and
        // the stored value stays "1.4.0" until a request succeeds. A missing key reads as null,
        // which never equals the non-blank appVersion.
        val lastSyncedAppVersion = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LAST_APP_VERSION, null)
        if (lastSyncedAppVersion == appVersion) {
            // Already synced for this version
            return
        }

        // An empty list means no request is sent and nothing is stored, so the check repeats on
        // the next load.
        val presentNetworks = PresentNetworksProvider().getPresentNetwork()
        if (presentNetworks.isEmpty()) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "NetworkDeletionManager - Network Deletion - No ad networks found - Skipping request"
            )
            return
        }

        val request = RegisterHistoryRequest(
            userId = userId,
            advertisingId = advertisingId,
            gameId = Utils.getBundleId(context),
            platform = MediationUtils.getPlatform(),
            presentNetworks = presentNetworks
        )

        // Exceptions from the request, from decoding the error body or from the preference write
        // are logged here and not rethrown, so the launched coroutine does not fail.
        try {
            val response = NetworkDeletionApiClient().registerHistory(request)
            if (response.isSuccessful()) {
                MediationUtils.log(
                    LogLevel.INFO,
                    "NetworkDeletionManager - Network Deletion - Network history registered successfully"
                )
                // commit writes synchronously; when called from onLiveOpsLoad this runs on
                // Dispatchers.IO. The stored version is what makes later calls for the same
                // version return early.
                context
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_LAST_APP_VERSION, appVersion)
                    .commit()
            } else {
                val content = response.content
                // A null or empty body gives a null error, logged as "unknown". A body that is not
                // valid ErrorResponse JSON throws and is logged by the catch below.
                val error: ErrorResponse? = if (!content.isNullOrEmpty()) {
                    HttpHandler.jsonFormat.decodeFromString(ErrorResponse.serializer().nullable, content)
                } else {
                    null
                }
                MediationUtils.log(
                    LogLevel.ERROR,
                    "NetworkDeletionManager - Network Deletion - Backend request failed - statusCode: ${response.responseCode} - error: ${error?.error ?: "unknown"}${error?.details?.let { " - details: $it" } ?: ""}"
                )
            }
        } catch (e: Exception) {
            MediationUtils.log(
                LogLevel.ERROR,
                "NetworkDeletionManager - Network Deletion - Request failed with exception - ${e.message}"
            )
        }
    }


    /**
     * A false delete flag ends the method before consent, permission or advertising ID are looked
     * at.
     */
    internal fun onLiveOpsLoad(
        delete: Boolean,
        dataProtectionPolicy: DataProtectionPolicy,
        advertisingId: String?
    ) {
        if (!delete) {
            return
        }

        // A GDPR policy with optIn true counts as consent, and a Do Not Sell policy with optOut
        // true counts as none. Any other policy type is treated as no consent.
        val hasConsent = when (dataProtectionPolicy) {
            is DataProtectionPolicyGDPR -> dataProtectionPolicy.optIn
            is DataProtectionPolicyDoNotSell -> dataProtectionPolicy.optOut.not()
            else -> false
        }

        if (!hasConsent) {
            return
        }

        val context = MediationUtils.context
        // True only when the context exists and the app's manifest requests AD_ID. A null context
        // or a null requestedPermissions array gives false.
        val hasAdIdPermission = context?.let {
            it.packageManager.getPackageInfo(
                it.packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions?.contains(AD_ID_PERMISSION)
        } ?: false

        if (hasAdIdPermission.not()) {
            return
        }

        // A null, empty or ZERO_AD_ID value is rejected here. After this check the smart cast lets
        // advertisingId pass as a non-null String.
        if (advertisingId.isNullOrEmpty() || advertisingId == ZERO_AD_ID) {
            MediationUtils.log(
                LogLevel.WARN,
                "NetworkDeletionManager - onLiveOpsLoad - Advertising ID not available - Skipping request"
            )
            return
        }

        // A new scope not tied to any lifecycle is used, so onLiveOpsLoad returns at once while
        // the request keeps running.
        CoroutineScope(Dispatchers.IO).launch {
            registerNetworkHistory(advertisingId)
        }
    }

    /**
     * The preference file and key hold the last app version registered successfully. The other two
     * constants feed the gates in onLiveOpsLoad.
     */
    companion object {
        private const val PREFS_NAME = "network_deletion_manager"
        private const val KEY_LAST_APP_VERSION = "network_history_last_app_version"
        private const val AD_ID_PERMISSION = "com.google.android.gms.permission.AD_ID"
        private const val ZERO_AD_ID = "00000000-0000-0000-0000-000000000000"
    }
}
