/*
 * Reports which mediation networks are bundled in the app by loading each network's presence class
 * through reflection, returning the enum names in lowercase.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import com.velsavio.madsandroidsdk.mediation.Network

/**
 * Lists the ad networks whose presence class can be loaded at runtime.
 */
internal class PresentNetworksProvider {
    internal fun getPresentNetwork(): List<String> {
        return Network.entries
            .filter { it != Network.Unknown }
            .mapNotNull { network ->
                val presenceClass = network.presenceClassName.orEmpty()
                // Networks whose presence class name is null or empty are dropped without a load
                // attempt.
                if (presenceClass.isEmpty()) {
                    null
                } else if (
                    try {
                        // The lookup also initializes the class, running its static initializers.
                        // Any Exception, such as ClassNotFoundException, marks the network absent.
                        Class.forName(presenceClass)
                        true
                    } catch (e: Exception) {
                        false
                    }
                ) {
                    network
                } else {
                    null
                }
            }
            .map { it.name.lowercase() }
    }
}
