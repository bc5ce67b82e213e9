package com.example.agripredict.domain.util

import org.mindrot.jbcrypt.BCrypt

/**
 * Hachage et vérification du PIN avec jBCrypt (coût 10).
 */
object PinHasher {
    /**
     * Each call draws a new salt, so one PIN gives different hashes.
     */
    fun hash(pin: String): String = BCrypt.hashpw(pin, BCrypt.gensalt(10))

    fun verify(pin: String, hash: String): Boolean = BCrypt.checkpw(pin, hash)
}
