package com.example.agripredict.data.local

import androidx.room.TypeConverter
import com.example.agripredict.sync.SyncStatus

/**
 * Convertisseurs de types pour Room.
 *
 * Room ne peut stocker que des types primitifs (String, Int, Long, Double...).
 * Cette classe permet de stocker des types personnalisés en les convertissant
 * en String pour la base de données, puis en les reconvertissant en objet.
 *
 * Utilisé ici pour [SyncStatus] qui est un enum simple.
 */
class Converters {

    /**
     * Convertit un [SyncStatus] en String pour le stockage en base.
     * Exemple : SyncStatus.PENDING → "PENDING"
     */
    @TypeConverter
    fun fromSyncStatus(status: SyncStatus): String {
        // The enum constant's name is stored, so renaming a SyncStatus constant orphans rows
        // already written under the old name.
        return status.name
    }

    /**
     * Reconvertit une String depuis la base de données vers un [SyncStatus].
     * Exemple : "PENDING" → SyncStatus.PENDING
     */
    @TypeConverter
    fun toSyncStatus(value: String): SyncStatus {
        // valueOf throws IllegalArgumentException for any stored string with no matching constant,
        // such as a renamed or removed one.
        return SyncStatus.valueOf(value)
    }
}
