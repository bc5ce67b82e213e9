/*
 * Runs a background cloud sync through WorkManager, but only for a logged-in user whose stored
 * sync status allows cloud sync; otherwise it ends successfully without doing anything. doWork
 * checks those two conditions, then makes up to three attempts at performSyncWithProgress. That
 * method runs five steps in a fixed order and publishes each one as worker progress data. The last
 * sync time is recorded only after a pass in which no counted step failed, and partial or failed
 * passes end in Result.retry so that WorkManager reschedules the work. The companion object
 * enqueues the worker as a unique hourly periodic job or as a separate unique one-time job, and
 * both need a connected network.
 */
package com.example.agripredict.sync

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.di.AppContainer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first

class SyncWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * The gate checks return success rather than retry, so a logged-out or unverified device is
     * not rescheduled with backoff. Any exception outside the attempt loop, such as a failing cast
     * or DAO read, is caught at the bottom and also becomes a retry.
     */
    override suspend fun doWork(): Result {
        try {
            Log.i(TAG, "Début de la synchronisation en arrière-plan")

            // The cast requires applicationContext to be an AgriPredictApplication; if it is not,
            // it throws and the outer catch returns retry.
            val app = applicationContext as AgriPredictApplication
            val appContainer = app.container
            val sessionPreferences = appContainer.sessionPreferences
            val syncStatusDao = appContainer.database.syncStatusDao()

            // Vérifier conditions de base
            val isLoggedIn = sessionPreferences.isLoggedIn.first()
            // first() takes only the flow's current value, so the worker does not wait for a later
            // login.
            if (!isLoggedIn) {
                Log.d(TAG, "Sync ignorée : aucun utilisateur connecté")
                return Result.success()
            }

            val syncStatus = syncStatusDao.get()
            // A missing status row (null) and a false flag both compare unequal to true, so both
            // skip the sync. Past this check syncStatus is smart-cast to non-null, which the log
            // below relies on.
            if (syncStatus?.canSyncToCloud != true) {
                Log.d(TAG, "Sync ignorée : téléphone non vérifié (canSyncToCloud=false)")
                return Result.success()
            }

            Log.i(TAG, "Sync autorisée pour deviceUuid=${syncStatus.deviceUuid}, cloudUuid=${syncStatus.cloudUuid}")

            // Effectuer la synchronisation avec retry
            var lastException: Exception? = null
            // The returns inside this inline lambda leave doWork itself. Example: attempt 1 throws
            // "Connection reset", which isNetworkError matches, so the worker waits 5 s. Attempt 2
            // returns false and is repeated at once with no pause. If attempt 3 throws, the loop
            // ends and the final retry is logged with that exception.
            repeat(MAX_RETRY_ATTEMPTS) { attempt ->
                // A stopped worker makes no further attempt: the steps' catches also take its
                // cancellation.
                currentCoroutineContext().ensureActive()
                try {
                    val success = performSyncWithProgress(appContainer)
                    if (success) {
                        Log.i(TAG, "Synchronisation terminée avec succès")
                        // The last sync time is written only when steps 1 to 4 all succeed; a
                        // cleanup error never blocks it.
                        syncStatusDao.updateLastSync(System.currentTimeMillis())
                        return Result.success()
                    } else {
                        Log.w(TAG, "Synchronisation partielle, tentative ${attempt + 1}/$MAX_RETRY_ATTEMPTS")
                        // On a third partial pass the worker returns retry at once, so the log
                        // after the loop is reached only when the last attempt threw.
                        if (attempt == MAX_RETRY_ATTEMPTS - 1) {
                            Log.w(TAG, "Mode dégradé: échec de certaines étapes. Retour en retry.")
                            return Result.retry()
                        }
                    }
                } catch (e: Exception) {
                    lastException = e
                    Log.e(TAG, "Erreur lors de la tentative ${attempt + 1}: ${e.message}")
                    // The pause is skipped after the last attempt because no attempt follows it;
                    // non-network exceptions are repeated with no pause at all.
                    if (isNetworkError(e) && attempt < MAX_RETRY_ATTEMPTS - 1) {
                        delay(RETRY_DELAY_MS)
                    }
                }
            }

            // Après toutes les tentatives échouées
            Log.e(TAG, "Échec final de la synchronisation après $MAX_RETRY_ATTEMPTS tentatives", lastException)
            return Result.retry()

        } catch (e: Exception) {
            Log.e(TAG, "Erreur critique dans SyncWorker: ${e.message}", e)
            return Result.retry()
        }
    }

    /**
     * Effectue la synchronisation avec progression étape par étape.
     */
    private suspend fun performSyncWithProgress(appContainer: AppContainer): Boolean {
        // Only steps 1 to 4 can set hasErrors, whether they return false or throw; step 5 never
        // sets it. Each step has its own try, so one failure does not stop the later steps.
        var hasErrors = false

        // Step 1 only publishes progress and logs; it performs no check of its own.
        try {
            // Étape 1: Vérification des mises à jour
            setProgress(STEP_CHECK_UPDATES, "Vérification des mises à jour...")
            Log.d(TAG, "Vérification des mises à jour terminée")
        } catch (e: Exception) {
            Log.e(TAG, "Erreur vérification mises à jour: ${e.message}")
            hasErrors = true
        }

        try {
            // Étape 2: Synchronisation du profil
            setProgress(STEP_SYNC_PROFILE, "Synchronisation du profil...")
            // The profile, diagnostics and download calls always all run in this order, whatever
            // the earlier outcomes.
            val syncProfileSuccess = appContainer.syncManager.syncUserProfile()
            if (syncProfileSuccess) {
                Log.d(TAG, "Profil synchronisé")
            } else {
                Log.w(TAG, "Échec synchronisation profil")
                hasErrors = true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur synchronisation profil: ${e.message}")
            hasErrors = true
        }

        try {
            // Étape 3: Synchronisation des diagnostics
            setProgress(STEP_SYNC_DIAGNOSTICS, "Synchronisation des diagnostics...")
            val syncDiagnosticsSuccess = appContainer.syncManager.syncDiagnostics()
            if (syncDiagnosticsSuccess) {
                Log.d(TAG, "Diagnostics synchronisés")
            } else {
                Log.w(TAG, "Échec synchronisation diagnostics")
                hasErrors = true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur synchronisation diagnostics: ${e.message}")
            hasErrors = true
        }

        try {
            // Étape 4: Téléchargement des mises à jour
            setProgress(STEP_DOWNLOAD_UPDATES, "Téléchargement des mises à jour...")
            val downloadUpdatesSuccess = appContainer.syncManager.downloadUpdates()
            if (downloadUpdatesSuccess) {
                Log.d(TAG, "Mises à jour téléchargées")
            } else {
                Log.w(TAG, "Échec téléchargement des mises à jour")
                hasErrors = true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur téléchargement mises à jour: ${e.message}")
            hasErrors = true
        }

        try {
            // Étape 5: Cleanup local des donnees obsoletes (non bloquant)
            setProgress(STEP_LOCAL_CLEANUP, "Nettoyage local des diagnostics synchronisés...")
            // Synced diagnostics get a 30-day retention and failed ones 7 days, both with a batch
            // size of 100; temporary compressed images get a 24-hour maximum age.
            val cleanedSynced = appContainer.diagnosticRepository.cleanupOldSyncedDiagnostics(
                retentionDays = CLEANUP_RETENTION_DAYS,
                batchSize = CLEANUP_BATCH_SIZE
            )
            val cleanedFailed = appContainer.diagnosticRepository.cleanupOldFailedDiagnostics(
                retentionDays = CLEANUP_FAILED_RETENTION_DAYS,
                batchSize = CLEANUP_BATCH_SIZE
            )
            val cleanedTempCompressed = appContainer.syncRepository.cleanupTemporaryCompressedImages(
                maxAgeHours = TEMP_COMPRESSED_CACHE_MAX_AGE_HOURS
            )
            Log.i(
                TAG,
                "Nettoyage local termine: synced=$cleanedSynced, failed=$cleanedFailed, tempCompressed=$cleanedTempCompressed"
            )
        } catch (e: Exception) {
            // A cleanup error is only logged as a warning and leaves the returned result
            // unchanged.
            Log.w(TAG, "Erreur cleanup local (non bloquante): ${e.message}")
        }

        // The final report reuses step number 5, so observers see 5/5 with the completion message
        // even when some steps failed.
        setProgress(TOTAL_STEPS, "Synchronisation terminée")
        return !hasErrors
    }

    /**
     * Met à jour la progression du travail.
     */
    private fun setProgress(step: Int, message: String) {
        // KEY_PROGRESS and KEY_CURRENT_STEP carry the same step number, and KEY_TOTAL_STEPS is
        // always 5.
        val progressData = workDataOf(
            KEY_PROGRESS to step,
            KEY_CURRENT_STEP to step,
            KEY_TOTAL_STEPS to TOTAL_STEPS,
            KEY_STEP_MESSAGE to message
        )
        // The returned future is not awaited, so this call does not suspend and the step begins
        // before the update is known to be stored.
        setProgressAsync(progressData)
        Log.d(TAG, "Progression: $step/$TOTAL_STEPS - $message")
    }

    /**
     * Vérifie si l'exception est liée à une erreur réseau.
     */
    private fun isNetworkError(exception: Exception): Boolean {
        // The check rests only on the message text, matched case-insensitively against three
        // words. An exception with a null message is never treated as a network error.
        return exception.message?.contains("network", ignoreCase = true) == true ||
                exception.message?.contains("timeout", ignoreCase = true) == true ||
                exception.message?.contains("connection", ignoreCase = true) == true
    }

    companion object {
        private const val WORK_NAME = "AgriPredict_SyncWorker"
        private const val TAG = "SyncWorker"
        /**
         * Attempts within one worker run; WorkManager's own retries after Result.retry come on top
         * of these.
         */
        private const val MAX_RETRY_ATTEMPTS = 3
        /**
         * Pause between attempts, used only after a network-like error.
         */
        private const val RETRY_DELAY_MS = 5000L // 5 secondes

        // Clés de progression
        const val KEY_PROGRESS = "progress"
        const val KEY_CURRENT_STEP = "current_step"
        const val KEY_TOTAL_STEPS = "total_steps"
        const val KEY_STEP_MESSAGE = "step_message"

        // Étapes de synchronisation
        private const val STEP_CHECK_UPDATES = 1
        private const val STEP_SYNC_PROFILE = 2
        private const val STEP_SYNC_DIAGNOSTICS = 3
        private const val STEP_DOWNLOAD_UPDATES = 4
        private const val STEP_LOCAL_CLEANUP = 5
        /**
         * Serves both as the total in every report and as the step number of the final report.
         */
        private const val TOTAL_STEPS = 5
        private const val CLEANUP_RETENTION_DAYS = 30
        private const val CLEANUP_FAILED_RETENTION_DAYS = 7
        private const val TEMP_COMPRESSED_CACHE_MAX_AGE_HOURS = 24
        private const val CLEANUP_BATCH_SIZE = 100

        /**
         * Planifie le travail périodique (toutes les 60 minutes).
         */
        fun schedule(context: Context) {
            // Only a connected network is required; battery, storage and charging are explicitly
            // not required.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(false)
                .setRequiresStorageNotLow(false)
                .setRequiresCharging(false)
                .build()

            // The backoff below applies whenever doWork returns retry, starting at 10 s and
            // growing exponentially.
            val workRequest = PeriodicWorkRequestBuilder<SyncWorker>(
                60L, // 60 minutes
                TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .setBackoffCriteria(
                    androidx.work.BackoffPolicy.EXPONENTIAL,
                    10_000L, // 10 secondes
                    TimeUnit.MILLISECONDS
                )
                .build()

            // UPDATE keeps an existing job with this name and applies the new request to it, so
            // repeated calls to schedule do not create duplicate periodic jobs.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )

            Log.i(TAG, "SyncWorker planifié toutes les 60 minutes (MODE PRODUCTION)")
        }

        /**
         * Annule le travail planifié.
         */
        fun cancel(context: Context) {
            // Only the periodic job under WORK_NAME is cancelled; a one-time job queued by syncNow
            // has a different unique name and is left alone.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            Log.i(TAG, "SyncWorker annulé")
        }

        /**
         * Lance une synchronisation immédiate.
         */
        fun syncNow(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(constraints)
                .build()

            // The separate name lets this job run alongside the periodic one. REPLACE cancels and
            // replaces any unfinished immediate sync under the same name.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "${WORK_NAME}_immediate",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

            Log.i(TAG, "Synchronisation immédiate lancée")
        }
    }
}
