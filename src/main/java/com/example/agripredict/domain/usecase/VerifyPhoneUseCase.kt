/*
 * Verifies a farmer's phone number with the server and links this device's local data to the
 * farmer account that the server returns. The first call, requestOtp, only asks for a code.
 * verifyAndLink then checks the code, confirms a link or create action and validates the farmer
 * UUID the server sends back. It then creates or merges the local user row under that UUID, moves
 * diagnostics and parcels from the current local id, deletes the superseded row, stores server
 * parcels and marks sync status as linked. Failures come back as Result.Error values instead of
 * exceptions.
 */
package com.example.agripredict.domain.usecase

import com.example.agripredict.data.local.dao.DiagnosticDao
import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.dao.SyncStatusDao
import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.SyncStatusEntity
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.ConfirmActionRequest
import com.example.agripredict.data.remote.dto.FarmerReconnectProfileDto
import com.example.agripredict.data.remote.dto.RequestOtpRequest
import com.example.agripredict.data.remote.dto.VerifyOtpRequest
import com.example.agripredict.domain.util.PinHasher
import java.io.IOException
import java.util.UUID

class VerifyPhoneUseCase(
    private val api: AgriPredictApi,
    private val userDao: UserDao,
    private val diagnosticDao: DiagnosticDao,
    private val parcelleDao: ParcelleDao,
    private val syncStatusDao: SyncStatusDao
) {

    /**
     * The caller branches on these outcomes. Only Error carries a message, and both success cases
     * carry the farmer UUID and the display name that was stored locally.
     */
    sealed class Result {
        object OtpSent : Result()
        data class AccountLinked(val farmerUuid: String, val userName: String) : Result()
        data class NewAccountCreated(val farmerUuid: String, val userName: String) : Result()
        data class Error(val message: String) : Result()
    }

    /**
     * Étape 1: Demander l'OTP
     */
    suspend fun requestOtp(phoneNumber: String): Result {
        // OtpSent only means the request call returned without throwing. Any exception, network or
        // otherwise, becomes an Error that carries its message.
        return try {
            api.requestOtp(
                RequestOtpRequest(phoneNumber)
            )
            Result.OtpSent
        } catch (e: Exception) {
            Result.Error("Erreur réseau: ${e.message}")
        }
    }

    /**
     * Étape 2 & 3: Vérifier OTP + Confirmer action
     */
    suspend fun verifyAndLink(
        phoneNumber: String,
        otpCode: String,
        deviceUuid: String,
        nomPrenom: String,
        currentUserId: String
    ): Result {
        return try {
            try {
                // The device UUID format is checked before any network call. This early return
                // exits verifyAndLink with an Error, even though it sits inside the outer try.
                UUID.fromString(deviceUuid)
            } catch (e: IllegalArgumentException) {
                return Result.Error("UUID device invalide")
            }

            // 1. Vérifier l'OTP auprès du serveur
            val verifyResponse = api.verifyOtp(
                VerifyOtpRequest(
                    phoneNumber = phoneNumber,
                    otpCode = otpCode,
                    purpose = "PHONE_VERIFICATION"
                )
            )

            // A failed verification stops here, before any local write. Next, the server action
            // "existing_account" maps to link_account and "new_account" maps to create_account,
            // and any other value returns an Error.
            if (!verifyResponse.success) {
                return Result.Error("Code OTP invalide")
            }

            // 2. Déterminer l'action (existing_account ou new_account)
            val action = when (verifyResponse.action) {
                "existing_account" -> "link_account"
                "new_account" -> "create_account"
                else -> return Result.Error("Réponse serveur invalide")
            }

            // 3. Confirmer l'action avec les données appropriées
            val confirmResponse = api.confirmAction(
                ConfirmActionRequest(
                    token = verifyResponse.token,
                    action = action,
                    phoneNumber = phoneNumber,
                    deviceUuid = deviceUuid,
                    nomPrenom = nomPrenom
                )
            )

            val farmerUuid = confirmResponse.farmerUuid

            val validatedFarmerUuid = try {
                // Parsing and then calling toString gives the canonical lowercase form, so an
                // uppercase UUID from the server is stored lowercased and matches later id
                // lookups.
                UUID.fromString(farmerUuid).toString()
            } catch (e: IllegalArgumentException) {
                return Result.Error("UUID agriculteur invalide renvoyé par le serveur")
            }
            if (validatedFarmerUuid.isEmpty()) {
                return Result.Error("Échec de confirmation")
            }

            // The profile from the confirm response takes precedence, and the verify response's
            // profile is used only when the confirm response has none.
            val reconnectProfile = confirmResponse.farmerProfile ?: verifyResponse.farmerProfile
            // Display name precedence is the trimmed server name, then the caller's nomPrenom,
            // then "Agriculteur". For example, a server name of "  " with an empty nomPrenom
            // yields "Agriculteur".
            val serverDisplayName = reconnectProfile?.nomPrenom
                ?.trim()
                .orEmpty()
                .ifBlank { nomPrenom.ifBlank { "Agriculteur" } }
            val serverPhone = reconnectProfile?.telephone ?: phoneNumber

            val existingFarmer = userDao.getById(validatedFarmerUuid)
            val currentUser = if (currentUserId.isBlank()) null else userDao.getById(currentUserId)
            // A row already stored under the server UUID wins over the current user's row as the
            // base for merging.
            val mergeSeed = existingFarmer ?: currentUser
            if (mergeSeed == null) {
                // This path runs only when neither row exists, so a fresh verified user is created
                // directly under the server UUID.
                val baseUsername = buildUniqueFallbackUsername(
                    phoneNumber = serverPhone,
                    farmerUuid = validatedFarmerUuid
                )
                // The OTP doubles as the initial PIN.
                userDao.insert(
                    UserEntity(
                        id = validatedFarmerUuid,
                        nomPrenom = serverDisplayName,
                        username = baseUsername,
                        telephone = serverPhone,
                        pinHash = PinHasher.hash(otpCode),
                        isVerified = true,
                        cloudUuid = validatedFarmerUuid,
                        verificationPending = false
                    )
                )
            } else {
                // copy keeps every field not listed here, such as username and pinHash, from the
                // seed row.
                val updated = mergeSeed.copy(
                    id = validatedFarmerUuid,
                    nomPrenom = serverDisplayName,
                    telephone = serverPhone,
                    isVerified = true,
                    cloudUuid = validatedFarmerUuid,
                    verificationPending = false
                )
                // When the id changes, a new row is inserted and the old row survives until the
                // data migration below has finished.
                if (mergeSeed.id != validatedFarmerUuid) {
                    userDao.insert(updated)
                } else {
                    userDao.update(updated)
                }
            }

            // Diagnostics and parcels are re-pointed from the current local id to the server
            // farmer UUID once a user row with that id exists, and before the old row is deleted
            // (its ON DELETE CASCADE would take them), on both the link and the create path.
            if (currentUserId.isNotBlank()) {
                migrateLocalData(oldUuid = currentUserId, newUuid = validatedFarmerUuid)
            }
            // This runs only when the merge seed was the current user under another id. If a row
            // already existed under the server UUID, no row is deleted here.
            if (mergeSeed != null && mergeSeed.id != validatedFarmerUuid) {
                userDao.delete(mergeSeed)
            }

            // Server parcels are written after the migration, so they are added alongside the
            // parcels that were moved.
            applyReconnectProfileDownlink(validatedFarmerUuid, reconnectProfile)

            syncStatusDao.insertOrUpdate(
                SyncStatusEntity(
                    canSyncToCloud = true,
                    deviceUuid = deviceUuid,
                    linkedToCloud = true,
                    cloudUuid = validatedFarmerUuid
                )
            )
            // The insert keeps a row that already exists, with its last sync and pending count; its
            // cloud columns are set here.
            syncStatusDao.updateCloudStatus(canSync = true, linked = true, cloudUuid = validatedFarmerUuid)

            // Whether the result is a new account or a linked one is decided by the confirm
            // response, not by whether a local row already existed.
            if (confirmResponse.isNewAccount) {
                Result.NewAccountCreated(validatedFarmerUuid, serverDisplayName)
            } else {
                Result.AccountLinked(validatedFarmerUuid, serverDisplayName)
            }
        } catch (e: Exception) {
            // Any exception from the API calls or the DAOs ends up here as an Error.
            Result.Error("Erreur: ${e.message}")
        }
    }

    private suspend fun migrateLocalData(oldUuid: String, newUuid: String) {
        // When the ids are equal, nothing needs to be moved.
        if (oldUuid == newUuid) return

        // Diagnostics are updated one at a time by their id, unlike parcels below.
        val diagnostics = diagnosticDao.getByUserId(oldUuid)
        diagnostics.forEach { diagnostic ->
            diagnosticDao.updateUserId(diagnostic.id, newUuid)
        }

        // One statement moves every parcel of oldUuid (the DAO takes the old and new user ids).
        parcelleDao.updateUserId(oldUuid, newUuid)
    }

    @Throws(IOException::class)
    private suspend fun buildUniqueFallbackUsername(phoneNumber: String, farmerUuid: String): String {
        // For example, "06 12 34" gives "061234", which has six digits and becomes the base.
        // "12-34" gives only four digits, so the base becomes "user" followed by the first 8
        // characters of the farmer UUID.
        val digits = phoneNumber.filter { ch -> ch.isDigit() }
        // Short digit strings fall back to a UUID-derived name
        val base = if (digits.length >= 6) digits else "user${farmerUuid.take(8)}"
        var candidate = base
        var counter = 1
        // The loop appends an increasing suffix until the name is free. If "061234" is taken, it
        // tries "061234_1", then "061234_2", and so on.
        while (userDao.getByUsername(candidate) != null) {
            candidate = "${base}_$counter"
            counter++
        }
        return candidate
    }

    private suspend fun applyReconnectProfileDownlink(farmerUuid: String, profile: FarmerReconnectProfileDto?) {
        if (profile == null) return
        // Each parcel keeps its server id but is assigned to the given farmer UUID.
        profile.parcelles.forEach { p ->
            parcelleDao.insert(
                ParcelleEntity(
                    id = p.id,
                    nomParcelle = p.nomParcelle,
                    commune = p.commune,
                    village = p.village,
                    ville = p.ville,
                    latitude = p.latitude,
                    longitude = p.longitude,
                    utilisateurId = farmerUuid
                )
            )
        }
    }
}
