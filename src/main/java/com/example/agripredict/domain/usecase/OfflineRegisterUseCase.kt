/*
 * Registers a user entirely on the device. It trims the inputs, checks them in a fixed order and
 * returns the first failure as an Error. Only then does it ask the DAO whether the username is
 * taken, hash the PIN and insert a new user record.
 */
package com.example.agripredict.domain.usecase

import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.domain.util.PinHasher
import java.util.UUID

/**
 * Inscription possible SANS réseau : stocke l'utilisateur localement.
 */
class OfflineRegisterUseCase(
    private val userDao: UserDao,
    private val pinHasher: PinHasher
) {

    sealed class Result {
        data class Success(val user: UserEntity) : Result()
        data class Error(val message: String) : Result()
    }

    suspend fun execute(
        rawUsername: String,
        rawNomPrenom: String,
        pin: String
    ): Result {
        val username = rawUsername.trim()
        val nomPrenom = rawNomPrenom.trim()

        // The check runs after trimming, so only inner spaces reject: " ana " becomes "ana" and
        // passes, while "ana b" fails.
        if (username.contains(" ")) {
            return Result.Error("Le nom d'utilisateur ne doit pas contenir d'espace")
        }
        // The length is counted after trimming. "ab" fails, and a name of 3 to 20 characters
        // passes.
        if (username.length !in 3..20) {
            return Result.Error("Le nom d'utilisateur doit être court (3 à 20 caractères)")
        }
        if (nomPrenom.length < 2) {
            return Result.Error("Nom trop court")
        }
        // The PIN is not trimmed. "1234" passes, while "12a4" and " 123" fail.
        if (pin.length != 4 || !pin.all { it.isDigit() }) {
            return Result.Error("Le PIN doit contenir exactement 4 chiffres")
        }

        val existing = userDao.countByUsername(username)
        if (existing > 0) return Result.Error("Ce nom d'utilisateur existe déjà")

        val pinHash = pinHasher.hash(pin)
        // The id is a fresh random UUID string, separate from the username. Phone and cloud id
        // start null, and the user starts unverified with no verification pending.
        val user = UserEntity(
            id = UUID.randomUUID().toString(),
            nomPrenom = nomPrenom,
            username = username,
            telephone = null,
            pinHash = pinHash,
            isVerified = false,
            cloudUuid = null,
            verificationPending = false
        )

        userDao.insert(user)
        return Result.Success(user)
    }
}
