package com.example.agripredict.sync

/**
 * Types de synchronisation disponibles.
 */
enum class SyncType {
    /**
     * Uplink : envoi des données locales vers le cloud.
     */
    UPLINK,

    /**
     * Downlink : réception des mises à jour depuis le cloud.
     */
    DOWNLINK
}
