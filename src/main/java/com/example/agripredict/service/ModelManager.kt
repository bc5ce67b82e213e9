package com.example.agripredict.service

import android.content.Context
import android.util.Log
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gère le cycle de vie du modèle TFLite téléchargé.
 *
 * Fichier modèle : filesDir/model.tflite.
 *
 * Validation : SHA-256 du fichier téléchargé comparé au checksum attendu.
 * 3 tentatives max.
 */
class ModelManager(
    private val context: Context,
    private val api: AgriPredictApi,
    private val sessionPreferences: SessionPreferences
) {
    companion object {
        private const val TAG = "ModelManager"
        private const val MODEL_FILENAME = "model.tflite"
        private const val TEMP_FILENAME = "model_temp.tflite"
        private const val MAX_DOWNLOAD_ATTEMPTS = 3
    }

    /**
     * Vérifie si une mise à jour est disponible par comparaison de version.
     */
    suspend fun isUpdateAvailable(serverVersion: String): Boolean {
        val localVersion = sessionPreferences.getModelVersion()
        // Any difference, including no stored version at all, counts as an update; versions are
        // not ordered, so an older server version is also reported.
        return localVersion != serverVersion
    }

    /**
     * Télécharge, valide et installe un nouveau modèle (3 tentatives max).
     * @return true si succès, false sinon
     */
    suspend fun downloadAndInstallModel(
        version: String,
        downloadUrl: String,
        expectedChecksum: String
    ): Boolean = withContext(Dispatchers.IO) {
        // A blank checksum could never match a SHA-256 digest, so the download is not attempted.
        if (expectedChecksum.isBlank()) {
            Log.e(TAG, "Checksum attendu absent pour le modèle $version")
            return@withContext false
        }

        var lastException: Exception? = null

        // Each attempt downloads the whole file again, and the first success returns at once.
        repeat(MAX_DOWNLOAD_ATTEMPTS) { attempt ->
            try {
                Log.i(TAG, "Tentative ${attempt + 1}/$MAX_DOWNLOAD_ATTEMPTS de téléchargement du modèle $version")

                // 1. Télécharger vers fichier temporaire
                val tempFile = downloadToTempFile(downloadUrl)

                // 2. Vérifier SHA-256
                val actualChecksum = calculateChecksum(tempFile)
                // The comparison is exact and case-sensitive, and the computed value is lowercase
                // hex, so the expected checksum must be given as 64 lowercase hex characters.
                if (actualChecksum != expectedChecksum) {
                    Log.e(TAG, "Checksum mismatch! Expected: $expectedChecksum, Actual: $actualChecksum")
                    tempFile.delete()
                    throw IllegalStateException("Validation checksum échouée")
                }

                // 3. Remplacer l'ancien modèle (copie du précédent en backup local temporaire)
                val modelFile = File(context.filesDir, MODEL_FILENAME)
                val backupFile = File(context.filesDir, "model.tflite.backup")

                // The previous model is copied before the rename so that restoreBackup can put it
                // back if a later step throws; the backup is deleted only after the new version is
                // stored.
                if (modelFile.exists()) {
                    modelFile.copyTo(backupFile, overwrite = true)
                }

                tempFile.renameTo(modelFile)

                // 4. Mettre à jour la version en DataStore
                sessionPreferences.setModelVersion(version, actualChecksum)

                // 5. Supprimer le backup si succès
                backupFile.delete()

                Log.i(TAG, "Modèle $version installé avec succès")
                return@withContext true

            } catch (e: Exception) {
                // Only the last failure is kept, so the final log shows its cause.
                lastException = e
                Log.e(TAG, "Erreur téléchargement tentative ${attempt + 1}: ${e.message}")
                // Supprimer fichier temp corrompu
                File(context.filesDir, TEMP_FILENAME).delete()
            }
        }

        Log.e(TAG, "Échec final après $MAX_DOWNLOAD_ATTEMPTS tentatives", lastException)
        return@withContext false
    }

    /**
     * Retourne le fichier modèle local s'il existe, null sinon.
     */
    fun getModelFile(): File? {
        val file = File(context.filesDir, MODEL_FILENAME)
        return if (file.exists()) file else null
    }

    /**
     * Version courante du modèle installé.
     */
    suspend fun getCurrentModelVersion(): String? = sessionPreferences.getModelVersion()

    /**
     * Restaure le backup si disponible.
     */
    fun restoreBackup(): Boolean {
        val backup = File(context.filesDir, "model.tflite.backup")
        val model = File(context.filesDir, MODEL_FILENAME)
        return if (backup.exists()) {
            backup.copyTo(model, overwrite = true)
            backup.delete()
            Log.i(TAG, "Backup restauré")
            true
        } else false
    }

    // --- Private helpers ---

    private suspend fun downloadToTempFile(downloadUrl: String): File {
        val responseBody = api.downloadModelFile(downloadUrl)
        val tempFile = File(context.filesDir, TEMP_FILENAME)
        // Any temp file left from an earlier attempt is overwritten.
        tempFile.outputStream().use { out ->
            responseBody.byteStream().use { input ->
                input.copyTo(out)
            }
        }
        return tempFile
    }

    private fun calculateChecksum(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } > 0) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // "%02x" prints each byte unsigned on two digits, so -1 becomes "ff" and the result is
        // always 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
