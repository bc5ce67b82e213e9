/*
 * Declares the Room database that binds the eleven local entity tables to their DAOs; each
 * abstract getter below hands out the DAO for one table. Converters is registered once here, which
 * is how DiagnosticDao_Impl turns SyncStatus into stored text and back.
 */
package com.example.agripredict.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.example.agripredict.data.local.dao.AlerteDao
import com.example.agripredict.data.local.dao.DiagnosticDao
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.ImageDao
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.ModeleIADao
import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.dao.PredictionDao
import com.example.agripredict.data.local.dao.SyncStatusDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.data.local.entity.DiagnosticEntity
import com.example.agripredict.data.local.entity.ExpertEntity
import com.example.agripredict.data.local.entity.ImageEntity
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.ModeleIAEntity
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.PredictionEntity
import com.example.agripredict.data.local.entity.SyncStatusEntity
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.data.local.entity.UserEntity

/**
 * Base Room locale. Room.databaseBuilder instancie AgriPredictDatabase_Impl, qui porte le schéma.
 */
@Database(
    entities = [
        UserEntity::class, ParcelleEntity::class, DiagnosticEntity::class, ImageEntity::class,
        PredictionEntity::class, MaladieEntity::class, TraitementEntity::class, AlerteEntity::class,
        ModeleIAEntity::class, ExpertEntity::class, SyncStatusEntity::class
    ],
    version = 12
)
/**
 * Registering Converters at database level makes its conversions available to every entity and DAO
 * here; a stored database whose schema version differs from 12 opens only if a migration or
 * destructive fallback covers the gap.
 */
@TypeConverters(Converters::class)
abstract class AgriPredictDatabase : RoomDatabase() {
    /**
     * Each getter returns the DAO for one table, so every DAO shares this database's connections
     * and invalidation tracker, which is what makes their Flow queries re-emit after writes
     * through any DAO.
     */
    abstract fun userDao(): UserDao
    abstract fun parcelleDao(): ParcelleDao
    abstract fun diagnosticDao(): DiagnosticDao
    abstract fun imageDao(): ImageDao
    abstract fun predictionDao(): PredictionDao
    abstract fun maladieDao(): MaladieDao
    abstract fun traitementDao(): TraitementDao
    abstract fun alerteDao(): AlerteDao
    abstract fun modeleIADao(): ModeleIADao
    abstract fun expertDao(): ExpertDao
    abstract fun syncStatusDao(): SyncStatusDao
}
