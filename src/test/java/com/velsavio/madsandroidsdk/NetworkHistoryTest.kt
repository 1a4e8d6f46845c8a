/*
 * Tests NetworkDeletionManager posting the device's ad network history to the stub server's
 * history endpoint. registerNetworkHistory posts directly. onLiveOpsLoad first checks a flag, the
 * privacy policy, the advertising id and the app's requested permissions. setUp makes the app's
 * package info mutable through Robolectric, so tests can change versionName, and at most one post
 * is made per version. The server's requests accumulate across tests, so each test counts the
 * bodies containing its advertising id before and after, and uses a version name no other test
 * uses.
 */
package com.velsavio.madsandroidsdk

import android.content.pm.PackageManager
import com.velsavio.madsandroidsdk.mediation.MediationController
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.networkdeletion.NetworkDeletionManager
import com.velsavio.madsandroidsdk.utils.MAdsInitProvider
import com.velsavio.madsandroidsdk.utils.MediationUtils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkHistoryTest {
    private val adId = "38400000-8cf0-11bd-b23e-10b96e40000d"
    private val consent = DataProtectionPolicyGDPR(true)
    /**
     * Robolectric's live package info for this app, so edits here are seen by anything that
     * queries the PackageManager.
     */
    private lateinit var packageInfo: android.content.pm.PackageInfo

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        server.url()
        val context = MediationUtils.context!!
        packageInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        packageInfo.versionName = "1.0"
        // A post needs a user id. The last test clears it to show that nothing is sent without
        // one.
        MediationController.userId = "user-1"
    }

    @After
    fun tearDown() {
        // userId is global on MediationController, so it is reset for later tests.
        MediationController.userId = null
    }

    /**
     * History request bodies that mention id. Other posts also reach the server, so counts are
     * always taken relative to a before value.
     */
    private fun requestsWith(id: String) = server.historyRequests().filter { it.contains(id) }

    @Test
    fun presentNetworksArePostedOncePerAppVersion() {
        val manager = NetworkDeletionManager()
        val before = requestsWith(adId).size
        // The first post for version 1.0 carries the user id, the platform and the ids of the
        // networks present, amazon among them.
        runBlocking { manager.registerNetworkHistory(adId) }
        val request = JSONObject(requestsWith(adId)[before])
        assertEquals("user-1", request.getString("user_id"))
        assertEquals("android", request.getString("platform"))
        assertTrue(request.getJSONArray("ad_network_ids").toString().contains("amazon"))

        // Version 1.0 again posts nothing, and version 2.0 posts once more, which makes two posts
        // in total.
        runBlocking { manager.registerNetworkHistory(adId) }
        packageInfo.versionName = "2.0"
        runBlocking { manager.registerNetworkHistory(adId) }
        assertEquals(before + 2, requestsWith(adId).size)
    }

    @Test
    fun refusedRequestLogsTheErrorBody() {
        packageInfo.versionName = "3.0"
        // With version 3.0 not yet posted, the malformed id reaches the server, which answers 400.
        // The manager logs status, error and details in one message.
        NetworkDeletionManager().onLiveOpsLoad(true, consent, "not-an-advertising-id")
        val log = await { ShadowLog.getLogs().firstOrNull { it.msg.contains("Backend request failed") } }
        assertTrue(log.msg, log.msg.contains("statusCode: 400 - error: invalid_request - details: device_id is not an advertising id"))
    }

    @Test
    fun nothingIsPostedWithoutDeletionConsentPermissionOrAdvertisingId() {
        val zeroId = "00000000-0000-0000-0000-000000000000"
        packageInfo.versionName = "4.0"
        val manager = NetworkDeletionManager()
        val before = requestsWith(adId).size
        // Each call from here on lacks one condition: the flag, GDPR consent, a do-not-sell policy
        // that allows it, any policy, a real id (zero or null), or the requested permissions.
        manager.onLiveOpsLoad(false, consent, adId)
        manager.onLiveOpsLoad(true, DataProtectionPolicyGDPR(false), adId)
        manager.onLiveOpsLoad(true, DataProtectionPolicyDoNotSell(true), adId)
        manager.onLiveOpsLoad(true, NoDataProtectionPolicy(), adId)
        manager.onLiveOpsLoad(true, consent, zeroId)
        manager.onLiveOpsLoad(true, consent, null)
        val permissions = packageInfo.requestedPermissions
        packageInfo.requestedPermissions = arrayOf()
        manager.onLiveOpsLoad(true, consent, adId)
        packageInfo.requestedPermissions = permissions
        MediationController.userId = null
        // The direct call also posts nothing while the user id is null.
        runBlocking { manager.registerNetworkHistory(adId) }
        MediationController.userId = "user-1"

        // DoNotSell(false) meets every condition, so this is the single post expected for version
        // 4.0.
        manager.onLiveOpsLoad(true, DataProtectionPolicyDoNotSell(false), adId)

        await { requestsWith(adId).takeIf { it.size == before + 1 } }
        // The extra wait lets any late post arrive before the count is checked again.
        Thread.sleep(300)
        assertEquals(before + 1, requestsWith(adId).size)
        assertTrue(server.historyRequests().none { it.contains(zeroId) })
    }
}
