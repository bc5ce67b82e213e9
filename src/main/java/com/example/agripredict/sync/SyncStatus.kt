package com.example.agripredict.sync

/**
 * Statut de synchronisation d'une opération.
 */
enum class SyncStatus {
    /**
     * Opération en attente de synchronisation.
     */
    PENDING,

    /**
     * Opération synchronisée avec succès.
     */
    SYNCED,

    /**
     * Échec de synchronisation.
     */
    FAILED
}
