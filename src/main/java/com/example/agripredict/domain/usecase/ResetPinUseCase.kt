/*
 * Resets a PIN from a phone number and an OTP code. PIN checks run first, before the network call,
 * so bad input never reaches the API. A code that does not verify stops the flow before any local
 * lookup. After that, the user found by phone number gets only a new PIN hash, stored through the
 * DAO.
 */
package com.example.agripredict.domain.usecase

import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.VerifyOtpRequest
import com.example.agripredict.domain.util.PinHasher

/**
 * UseCase pour réinitialiser le PIN après vérification OTP
 */
class ResetPinUseCase(
    private val api: AgriPredictApi,
    private val userDao: UserDao,
    private val pinHasher: PinHasher
) {
    
    sealed class Result {
        object Success : Result()
        data class Error(val message: String) : Result()
    }
    
    suspend fun execute(
        phoneNumber: String,
        otpCode: String,
        newPin: String,
        confirmPin: String
    ): Result {
        // Validation
        if (newPin != confirmPin) {
            return Result.Error("Les PIN ne correspondent pas")
        }
        
        // Only the length is checked here, so any 4 to 6 characters pass. A 3- or 7-character PIN
        // fails.
        if (newPin.length < 4 || newPin.length > 6) {
            return Result.Error("PIN doit contenir 4 à 6 chiffres")
        }
        
        // This is the only network step, and it runs after both PIN checks.
        val otpValid = verifyOtpWithApi(phoneNumber, otpCode)
        if (!otpValid) return Result.Error("Code OTP invalide ou expiré")
        
        // Mettre à jour le PIN de l'utilisateur
        val user = userDao.getByTelephone(phoneNumber)
            ?: return Result.Error("Aucun compte trouvé avec ce numéro")
        
        val newPinHash = pinHasher.hash(newPin)
        // copy keeps every other field of the stored user, so only the PIN hash changes.
        val updatedUser = user.copy(pinHash = newPinHash)
        userDao.update(updatedUser)
        
        return Result.Success
    }
    
    /**
     * Vérification du code OTP auprès de l'API ; un refus ou une erreur réseau donne false.
     */
    private suspend fun verifyOtpWithApi(phoneNumber: String, otpCode: String): Boolean {
        return runCatching { api.verifyOtp(VerifyOtpRequest(phoneNumber, otpCode)).success }.getOrDefault(false)
    }
}
