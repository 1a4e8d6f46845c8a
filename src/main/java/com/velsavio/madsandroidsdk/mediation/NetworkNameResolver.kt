/*
 * Maps a raw ad network name to the first Network entry whose regex matches the lowercased text.
 * Null or blank input gives "Unknown".
 */
package com.velsavio.madsandroidsdk.mediation

internal object NetworkNameResolver {

    fun resolveNetworkName(networkName: String?): String {

        if (networkName.isNullOrEmpty()) return "Unknown"
        if (networkName.trim().isEmpty()) return "Unknown"

        val lower = networkName.lowercase()

        for (network in Network.entries) {

            if (network.regex.containsMatchIn(lower)) {
                return network.name
            }
        }

        // An unmatched name keeps its case and has its spaces turned into underscores, so "My Net"
        // becomes "My_Net".
        return networkName.replace(" ", "_")
    }
}
