/*
 * Answers a one-off connectivity question. Nothing is cached, so each call reads the currently
 * active network.
 */
package com.example.agripredict.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * En ligne quand le réseau actif déclare l'accès à Internet.
 */
class NetworkChecker(private val context: Context) {
    fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Checks that the network declares Internet access, not that the Internet has been
        // reached.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
