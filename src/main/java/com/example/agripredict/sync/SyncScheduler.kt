package com.example.agripredict.sync

import android.util.Log
import com.example.agripredict.di.AppContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Gestionnaire de synchronisation périodique.
 *
 * Rôle :
 * - Déclencher la synchronisation texte-only automatiquement en arrière-plan
 * - Exécuter les deux opérations en séquence :
 *   1. Upload vers cloud (uplink)
 *   2. Download depuis cloud (downlink)
 *
 * Garanties :
 * - Sync uniquement si téléphone vérifié (canSyncToCloud = true)
 * - Pas de blocage du thread principal (IO dispatcher)
 * - Intervalle fixe de 15 minutes
 */
class SyncScheduler(private val container: AppContainer) {

    companion object {
        private const val TAG = "SyncScheduler"

        // Intervalle en mode DÉVELOPPEMENT (minutes)
        private const val SYNC_INTERVAL_DEBUG_MINUTES = 5

        // Intervalle en mode PRODUCTION (minutes)
        private const val SYNC_INTERVAL_PROD_MINUTES = 15
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.IO keeps the
     * loop off the main thread. stop() cancels only the job, never this scope, so start() can
     * launch again later.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var syncJob: Job? = null

    /**
     * Démarre la boucle de synchronisation périodique.
     *
     * Comportement :
     * - Lance une coroutine long-running (persistante)
     * - Chaque N minutes :
     *   1. Vérifie les conditions (réseau, session active, téléphone vérifié)
     *   2. Exécute uplink (user + diagnostics)
     *   3. Exécute downlink (updates)
     * - Peut être arrêté par stop() ou cancel du scope
     *
     * Note : Cette fonction retourne immédiatement (fire & forget)
     */
    fun start() {
        // A running loop is left alone. A finished or cancelled job is replaced by a new one.
        if (syncJob != null && syncJob!!.isActive) {
            Log.d(TAG, "SyncScheduler déjà actif")
            return
        }

        syncJob = scope.launch {
            Log.i(TAG, "Démarrage de la synchronisation périodique")

            // This loop ends only through cancellation. The delay comes first, so the first sync
            // runs one full interval after start(), not at once.
            while (true) {
                try {
                    // Attendre l'intervalle configuré
                    val intervalMillis = SYNC_INTERVAL_PROD_MINUTES * 60_000L
                    // 15 * 60_000 ms = 900_000 ms, logged below as 900 sec.
                    delay(intervalMillis)

                    // Vérifier si on est en ligne avant de synchroniser
                    if (!container.networkChecker.isOnline()) {
                        Log.d(TAG, "Sync ignorée : pas de connexion internet")
                        // Going offline skips only this tick. The next attempt waits another full
                        // interval.
                        continue
                    }

                    // Vérifier les conditions préalables et lancer la sync
                    Log.d(TAG, "Déclenchement de la synchronisation (intervalle ${intervalMillis / 1000} sec)")
                    performSync()
                } catch (e: CancellationException) {
                    // L'annulation (stop()) doit terminer la boucle
                    throw e
                } catch (e: Exception) {
                    // Any other error is logged and the loop carries on to the next interval.
                    Log.e(TAG, "Erreur dans la boucle de sync: ${e.message}", e)
                    // Continuer la boucle même en cas d'erreur
                }
            }
        }
    }

    /**
     * Arrête la synchronisation périodique.
     */
    fun stop() {
        syncJob?.cancel()
        // Clearing the reference makes isActive() return false and lets start() launch a fresh
        // loop.
        syncJob = null
        Log.i(TAG, "SyncScheduler arrêté")
    }

    /**
     * Exécute la synchronisation uplink + downlink en séquence.
     *
     * Conditions requises :
     * - Session utilisateur active (session.isLoggedIn = true)
     * - Téléphone vérifié (canSyncToCloud = true)
     *
     * Comportement :
     * 1. Vérifier les conditions
     * 2. Syncer utilisateur + diagnostics (uplink)
     * 3. Télécharger mises à jour (downlink)
     * 4. Mettre à jour timestamp dernière sync
     *
     * Gestion d'erreurs :
     * - Si une étape échoue, les autres s'exécutent quand même
     * - MAIS le timestamp n'est mis à jour que si toutes ont réussi
     *
     * Appelée depuis :
     * - start() : Boucle périodique
     */
    private suspend fun performSync() {
        try {
            val session = container.sessionPreferences
            val syncStatusDao = container.database.syncStatusDao()

            // === VÉRIFICATION 1 : Utilisateur connecté ? ===
            val isLoggedIn = session.isLoggedIn.first()
            // Only the first value emitted by the session flow is read. Later changes are seen on
            // the next tick.
            if (!isLoggedIn) {
                Log.d(TAG, "Sync ignorée : aucun utilisateur connecté")
                return
            }

            // === VÉRIFICATION 2 : Téléphone vérifié ? ===
            val syncStatus = syncStatusDao.get()
            // A missing status row counts the same as an unverified phone.
            if (syncStatus == null || !syncStatus.canSyncToCloud) {
                Log.d(TAG, "Sync ignorée : téléphone non vérifié")
                return
            }

            // === EXÉCUTION DE LA SYNC ===
            Log.d(TAG, "Exécution de la synchronisation...")

            val syncManager = container.syncManager

            // Étape 1 : Uplink (user + diagnostics)
            val userSyncOk = syncManager.syncUserProfile()
            // Each result is stored before they are combined, so every step runs even when an
            // earlier one returned false.
            val diagSyncOk = syncManager.syncDiagnostics()

            // Étape 2 : Downlink (mises à jour depuis cloud)
            val downloadOk = syncManager.downloadUpdates()

            // === RÉSULTAT GLOBAL ===
            val allSuccess = userSyncOk && diagSyncOk && downloadOk

            // The timestamp moves only when all three steps succeed. After a partial sync it still
            // shows the last full success.
            if (allSuccess) {
                Log.i(TAG, "Synchronisation complète réussie ✓")
                // Mettre à jour le timestamp
                syncStatusDao.updateLastSync(System.currentTimeMillis())
            } else {
                Log.w(
                    TAG,
                    "Synchronisation partielle " +
                            "(user=$userSyncOk, diag=$diagSyncOk, download=$downloadOk)"
                )
            }
        } catch (e: Exception) {
            // Errors from the checks or the steps stop here, so the loop's own catch seldom sees
            // them.
            Log.e(TAG, "Erreur lors de la synchronisation: ${e.message}", e)
        }
    }

    /**
     * Vérifie si le scheduler est actuellement actif.
     *
     * @return true si la boucle periodique est en cours
     */
    fun isActive(): Boolean = syncJob?.isActive == true
}
