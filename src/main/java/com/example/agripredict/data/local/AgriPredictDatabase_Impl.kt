package com.example.agripredict.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.example.agripredict.data.local.dao.AlerteDao
import com.example.agripredict.data.local.dao.AlerteDao_Impl
import com.example.agripredict.data.local.dao.DiagnosticDao
import com.example.agripredict.data.local.dao.DiagnosticDao_Impl
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.ExpertDao_Impl
import com.example.agripredict.data.local.dao.ImageDao
import com.example.agripredict.data.local.dao.ImageDao_Impl
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.MaladieDao_Impl
import com.example.agripredict.data.local.dao.ModeleIADao
import com.example.agripredict.data.local.dao.ModeleIADao_Impl
import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.dao.ParcelleDao_Impl
import com.example.agripredict.data.local.dao.PredictionDao
import com.example.agripredict.data.local.dao.PredictionDao_Impl
import com.example.agripredict.data.local.dao.SyncStatusDao
import com.example.agripredict.data.local.dao.SyncStatusDao_Impl
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.local.dao.TraitementDao_Impl
import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.local.dao.UserDao_Impl

import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AgriPredictDatabase_Impl : AgriPredictDatabase() {
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _parcelleDao: Lazy<ParcelleDao> = lazy {
    ParcelleDao_Impl(this)
  }

  private val _diagnosticDao: Lazy<DiagnosticDao> = lazy {
    DiagnosticDao_Impl(this)
  }

  private val _imageDao: Lazy<ImageDao> = lazy {
    ImageDao_Impl(this)
  }

  private val _predictionDao: Lazy<PredictionDao> = lazy {
    PredictionDao_Impl(this)
  }

  private val _maladieDao: Lazy<MaladieDao> = lazy {
    MaladieDao_Impl(this)
  }

  private val _traitementDao: Lazy<TraitementDao> = lazy {
    TraitementDao_Impl(this)
  }

  private val _alerteDao: Lazy<AlerteDao> = lazy {
    AlerteDao_Impl(this)
  }

  private val _modeleIADao: Lazy<ModeleIADao> = lazy {
    ModeleIADao_Impl(this)
  }

  private val _expertDao: Lazy<ExpertDao> = lazy {
    ExpertDao_Impl(this)
  }

  private val _syncStatusDao: Lazy<SyncStatusDao> = lazy {
    SyncStatusDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12,
        "06e9adea58806cccd9e57f1971c65709", "5f1bac10fab2966c6c6d4c632fd8d015") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `utilisateur_local` (`id` TEXT NOT NULL, `nomPrenom` TEXT NOT NULL, `username` TEXT NOT NULL, `telephone` TEXT, `pinHash` TEXT NOT NULL, `isVerified` INTEGER NOT NULL, `cloudUuid` TEXT, `verificationPending` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastSyncAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `parcelle_local` (`id` TEXT NOT NULL, `nomParcelle` TEXT NOT NULL, `commune` TEXT NOT NULL, `village` TEXT NOT NULL, `ville` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `utilisateurId` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`utilisateurId`) REFERENCES `utilisateur_local`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_parcelle_local_utilisateurId` ON `parcelle_local` (`utilisateurId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `diagnostic_local` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `date` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `cloudId` TEXT, `parcelleId` TEXT, `imageId` TEXT, `predictionId` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `utilisateur_local`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`parcelleId`) REFERENCES `parcelle_local`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_local_userId` ON `diagnostic_local` (`userId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_local_syncStatus` ON `diagnostic_local` (`syncStatus`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_local_parcelleId` ON `diagnostic_local` (`parcelleId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `image_local` (`id` TEXT NOT NULL, `path` TEXT NOT NULL, `resolution` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `diagnosticId` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`diagnosticId`) REFERENCES `diagnostic_local`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_image_local_diagnosticId` ON `image_local` (`diagnosticId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `prediction_local` (`id` TEXT NOT NULL, `label` TEXT NOT NULL, `confidence` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `modelVersion` TEXT NOT NULL, `diagnosticId` TEXT NOT NULL, `maladieId` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`diagnosticId`) REFERENCES `diagnostic_local`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_prediction_local_diagnosticId` ON `prediction_local` (`diagnosticId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_prediction_local_maladieId` ON `prediction_local` (`maladieId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `maladie_local` (`id` INTEGER NOT NULL, `languageCode` TEXT NOT NULL, `nomCommun` TEXT NOT NULL, `nomScientifique` TEXT NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`id`, `languageCode`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_maladie_local_languageCode` ON `maladie_local` (`languageCode`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_maladie_local_id` ON `maladie_local` (`id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `traitement_local` (`id` INTEGER NOT NULL, `titre` TEXT NOT NULL, `description` TEXT NOT NULL, `dosage` TEXT NOT NULL, `maladieId` INTEGER NOT NULL, `languageCode` TEXT NOT NULL, PRIMARY KEY(`id`, `languageCode`), FOREIGN KEY(`maladieId`, `languageCode`) REFERENCES `maladie_local`(`id`, `languageCode`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_traitement_local_maladieId_languageCode` ON `traitement_local` (`maladieId`, `languageCode`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_traitement_local_languageCode` ON `traitement_local` (`languageCode`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alerte_local` (`id` TEXT NOT NULL, `message` TEXT NOT NULL, `zone` TEXT NOT NULL, `gravite` REAL NOT NULL, `dateEmission` INTEGER NOT NULL, `dateExpiration` INTEGER, `maladieId` INTEGER, `syncStatus` TEXT NOT NULL, `isPushNotification` INTEGER NOT NULL, `isSmsAlert` INTEGER NOT NULL, `campaignId` TEXT, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alerte_local_maladieId` ON `alerte_local` (`maladieId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alerte_local_syncStatus` ON `alerte_local` (`syncStatus`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alerte_local_isPushNotification` ON `alerte_local` (`isPushNotification`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alerte_local_isSmsAlert` ON `alerte_local` (`isSmsAlert`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alerte_local_isRead` ON `alerte_local` (`isRead`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `modele_ia_local` (`version` TEXT NOT NULL, `framework` TEXT NOT NULL, `modelPath` TEXT NOT NULL, `precision` REAL NOT NULL, `inputSize` INTEGER NOT NULL, `installedAt` INTEGER NOT NULL, PRIMARY KEY(`version`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expert_local` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `specialite` TEXT NOT NULL, `telephone` TEXT NOT NULL, `commune` TEXT NOT NULL, `syncedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expert_local_telephone` ON `expert_local` (`telephone`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expert_local_commune` ON `expert_local` (`commune`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_status` (`id` INTEGER NOT NULL, `canSyncToCloud` INTEGER NOT NULL, `lastSuccessfulSync` INTEGER, `pendingUploads` INTEGER NOT NULL, `deviceUuid` TEXT NOT NULL, `linkedToCloud` INTEGER NOT NULL, `cloudUuid` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '06e9adea58806cccd9e57f1971c65709')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `utilisateur_local`")
        connection.execSQL("DROP TABLE IF EXISTS `parcelle_local`")
        connection.execSQL("DROP TABLE IF EXISTS `diagnostic_local`")
        connection.execSQL("DROP TABLE IF EXISTS `image_local`")
        connection.execSQL("DROP TABLE IF EXISTS `prediction_local`")
        connection.execSQL("DROP TABLE IF EXISTS `maladie_local`")
        connection.execSQL("DROP TABLE IF EXISTS `traitement_local`")
        connection.execSQL("DROP TABLE IF EXISTS `alerte_local`")
        connection.execSQL("DROP TABLE IF EXISTS `modele_ia_local`")
        connection.execSQL("DROP TABLE IF EXISTS `expert_local`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_status`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsUtilisateurLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUtilisateurLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("nomPrenom", TableInfo.Column("nomPrenom", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("username", TableInfo.Column("username", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("telephone", TableInfo.Column("telephone", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("pinHash", TableInfo.Column("pinHash", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("isVerified", TableInfo.Column("isVerified", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("cloudUuid", TableInfo.Column("cloudUuid", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("verificationPending",
            TableInfo.Column("verificationPending", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUtilisateurLocal.put("lastSyncAt", TableInfo.Column("lastSyncAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUtilisateurLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUtilisateurLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUtilisateurLocal: TableInfo = TableInfo("utilisateur_local",
            _columnsUtilisateurLocal, _foreignKeysUtilisateurLocal, _indicesUtilisateurLocal)
        val _existingUtilisateurLocal: TableInfo = read(connection, "utilisateur_local")
        if (!_infoUtilisateurLocal.equals(_existingUtilisateurLocal)) {
          return ValidationResult(false, """
              |utilisateur_local(com.example.agripredict.data.local.entity.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUtilisateurLocal + """
              |
              | Found:
              |""".trimMargin() + _existingUtilisateurLocal)
        }
        val _columnsParcelleLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsParcelleLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("nomParcelle", TableInfo.Column("nomParcelle", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("commune", TableInfo.Column("commune", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("village", TableInfo.Column("village", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("ville", TableInfo.Column("ville", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParcelleLocal.put("utilisateurId", TableInfo.Column("utilisateurId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysParcelleLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysParcelleLocal.add(TableInfo.ForeignKey("utilisateur_local", "CASCADE",
            "NO ACTION", listOf("utilisateurId"), listOf("id")))
        val _indicesParcelleLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesParcelleLocal.add(TableInfo.Index("index_parcelle_local_utilisateurId", false,
            listOf("utilisateurId"), listOf("ASC")))
        val _infoParcelleLocal: TableInfo = TableInfo("parcelle_local", _columnsParcelleLocal,
            _foreignKeysParcelleLocal, _indicesParcelleLocal)
        val _existingParcelleLocal: TableInfo = read(connection, "parcelle_local")
        if (!_infoParcelleLocal.equals(_existingParcelleLocal)) {
          return ValidationResult(false, """
              |parcelle_local(com.example.agripredict.data.local.entity.ParcelleEntity).
              | Expected:
              |""".trimMargin() + _infoParcelleLocal + """
              |
              | Found:
              |""".trimMargin() + _existingParcelleLocal)
        }
        val _columnsDiagnosticLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDiagnosticLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("parcelleId", TableInfo.Column("parcelleId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("imageId", TableInfo.Column("imageId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("predictionId", TableInfo.Column("predictionId", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiagnosticLocal.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDiagnosticLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDiagnosticLocal.add(TableInfo.ForeignKey("utilisateur_local", "CASCADE",
            "NO ACTION", listOf("userId"), listOf("id")))
        _foreignKeysDiagnosticLocal.add(TableInfo.ForeignKey("parcelle_local", "SET NULL", "NO ACTION",
            listOf("parcelleId"), listOf("id")))
        val _indicesDiagnosticLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDiagnosticLocal.add(TableInfo.Index("index_diagnostic_local_userId", false,
            listOf("userId"), listOf("ASC")))
        _indicesDiagnosticLocal.add(TableInfo.Index("index_diagnostic_local_syncStatus", false,
            listOf("syncStatus"), listOf("ASC")))
        _indicesDiagnosticLocal.add(TableInfo.Index("index_diagnostic_local_parcelleId", false,
            listOf("parcelleId"), listOf("ASC")))
        val _infoDiagnosticLocal: TableInfo = TableInfo("diagnostic_local", _columnsDiagnosticLocal,
            _foreignKeysDiagnosticLocal, _indicesDiagnosticLocal)
        val _existingDiagnosticLocal: TableInfo = read(connection, "diagnostic_local")
        if (!_infoDiagnosticLocal.equals(_existingDiagnosticLocal)) {
          return ValidationResult(false, """
              |diagnostic_local(com.example.agripredict.data.local.entity.DiagnosticEntity).
              | Expected:
              |""".trimMargin() + _infoDiagnosticLocal + """
              |
              | Found:
              |""".trimMargin() + _existingDiagnosticLocal)
        }
        val _columnsImageLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsImageLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageLocal.put("path", TableInfo.Column("path", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageLocal.put("resolution", TableInfo.Column("resolution", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageLocal.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsImageLocal.put("diagnosticId", TableInfo.Column("diagnosticId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImageLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysImageLocal.add(TableInfo.ForeignKey("diagnostic_local", "CASCADE", "NO ACTION",
            listOf("diagnosticId"), listOf("id")))
        val _indicesImageLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesImageLocal.add(TableInfo.Index("index_image_local_diagnosticId", false,
            listOf("diagnosticId"), listOf("ASC")))
        val _infoImageLocal: TableInfo = TableInfo("image_local", _columnsImageLocal,
            _foreignKeysImageLocal, _indicesImageLocal)
        val _existingImageLocal: TableInfo = read(connection, "image_local")
        if (!_infoImageLocal.equals(_existingImageLocal)) {
          return ValidationResult(false, """
              |image_local(com.example.agripredict.data.local.entity.ImageEntity).
              | Expected:
              |""".trimMargin() + _infoImageLocal + """
              |
              | Found:
              |""".trimMargin() + _existingImageLocal)
        }
        val _columnsPredictionLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPredictionLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("label", TableInfo.Column("label", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("confidence", TableInfo.Column("confidence", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("modelVersion", TableInfo.Column("modelVersion", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("diagnosticId", TableInfo.Column("diagnosticId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPredictionLocal.put("maladieId", TableInfo.Column("maladieId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPredictionLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPredictionLocal.add(TableInfo.ForeignKey("diagnostic_local", "CASCADE",
            "NO ACTION", listOf("diagnosticId"), listOf("id")))
        val _indicesPredictionLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPredictionLocal.add(TableInfo.Index("index_prediction_local_diagnosticId", false,
            listOf("diagnosticId"), listOf("ASC")))
        _indicesPredictionLocal.add(TableInfo.Index("index_prediction_local_maladieId", false,
            listOf("maladieId"), listOf("ASC")))
        val _infoPredictionLocal: TableInfo = TableInfo("prediction_local", _columnsPredictionLocal,
            _foreignKeysPredictionLocal, _indicesPredictionLocal)
        val _existingPredictionLocal: TableInfo = read(connection, "prediction_local")
        if (!_infoPredictionLocal.equals(_existingPredictionLocal)) {
          return ValidationResult(false, """
              |prediction_local(com.example.agripredict.data.local.entity.PredictionEntity).
              | Expected:
              |""".trimMargin() + _infoPredictionLocal + """
              |
              | Found:
              |""".trimMargin() + _existingPredictionLocal)
        }
        val _columnsMaladieLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMaladieLocal.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaladieLocal.put("languageCode", TableInfo.Column("languageCode", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaladieLocal.put("nomCommun", TableInfo.Column("nomCommun", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMaladieLocal.put("nomScientifique", TableInfo.Column("nomScientifique", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMaladieLocal.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMaladieLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMaladieLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMaladieLocal.add(TableInfo.Index("index_maladie_local_languageCode", false,
            listOf("languageCode"), listOf("ASC")))
        _indicesMaladieLocal.add(TableInfo.Index("index_maladie_local_id", false, listOf("id"),
            listOf("ASC")))
        val _infoMaladieLocal: TableInfo = TableInfo("maladie_local", _columnsMaladieLocal,
            _foreignKeysMaladieLocal, _indicesMaladieLocal)
        val _existingMaladieLocal: TableInfo = read(connection, "maladie_local")
        if (!_infoMaladieLocal.equals(_existingMaladieLocal)) {
          return ValidationResult(false, """
              |maladie_local(com.example.agripredict.data.local.entity.MaladieEntity).
              | Expected:
              |""".trimMargin() + _infoMaladieLocal + """
              |
              | Found:
              |""".trimMargin() + _existingMaladieLocal)
        }
        val _columnsTraitementLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTraitementLocal.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTraitementLocal.put("titre", TableInfo.Column("titre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTraitementLocal.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraitementLocal.put("dosage", TableInfo.Column("dosage", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTraitementLocal.put("maladieId", TableInfo.Column("maladieId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTraitementLocal.put("languageCode", TableInfo.Column("languageCode", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTraitementLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTraitementLocal.add(TableInfo.ForeignKey("maladie_local", "CASCADE", "NO ACTION",
            listOf("maladieId", "languageCode"), listOf("id", "languageCode")))
        val _indicesTraitementLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTraitementLocal.add(TableInfo.Index("index_traitement_local_maladieId_languageCode",
            false, listOf("maladieId", "languageCode"), listOf("ASC", "ASC")))
        _indicesTraitementLocal.add(TableInfo.Index("index_traitement_local_languageCode", false,
            listOf("languageCode"), listOf("ASC")))
        val _infoTraitementLocal: TableInfo = TableInfo("traitement_local", _columnsTraitementLocal,
            _foreignKeysTraitementLocal, _indicesTraitementLocal)
        val _existingTraitementLocal: TableInfo = read(connection, "traitement_local")
        if (!_infoTraitementLocal.equals(_existingTraitementLocal)) {
          return ValidationResult(false, """
              |traitement_local(com.example.agripredict.data.local.entity.TraitementEntity).
              | Expected:
              |""".trimMargin() + _infoTraitementLocal + """
              |
              | Found:
              |""".trimMargin() + _existingTraitementLocal)
        }
        val _columnsAlerteLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAlerteLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("zone", TableInfo.Column("zone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("gravite", TableInfo.Column("gravite", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("dateEmission", TableInfo.Column("dateEmission", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("dateExpiration", TableInfo.Column("dateExpiration", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("maladieId", TableInfo.Column("maladieId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("isPushNotification", TableInfo.Column("isPushNotification", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("isSmsAlert", TableInfo.Column("isSmsAlert", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("campaignId", TableInfo.Column("campaignId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerteLocal.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlerteLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlerteLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAlerteLocal.add(TableInfo.Index("index_alerte_local_maladieId", false,
            listOf("maladieId"), listOf("ASC")))
        _indicesAlerteLocal.add(TableInfo.Index("index_alerte_local_syncStatus", false,
            listOf("syncStatus"), listOf("ASC")))
        _indicesAlerteLocal.add(TableInfo.Index("index_alerte_local_isPushNotification", false,
            listOf("isPushNotification"), listOf("ASC")))
        _indicesAlerteLocal.add(TableInfo.Index("index_alerte_local_isSmsAlert", false,
            listOf("isSmsAlert"), listOf("ASC")))
        _indicesAlerteLocal.add(TableInfo.Index("index_alerte_local_isRead", false, listOf("isRead"),
            listOf("ASC")))
        val _infoAlerteLocal: TableInfo = TableInfo("alerte_local", _columnsAlerteLocal,
            _foreignKeysAlerteLocal, _indicesAlerteLocal)
        val _existingAlerteLocal: TableInfo = read(connection, "alerte_local")
        if (!_infoAlerteLocal.equals(_existingAlerteLocal)) {
          return ValidationResult(false, """
              |alerte_local(com.example.agripredict.data.local.entity.AlerteEntity).
              | Expected:
              |""".trimMargin() + _infoAlerteLocal + """
              |
              | Found:
              |""".trimMargin() + _existingAlerteLocal)
        }
        val _columnsModeleIaLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsModeleIaLocal.put("version", TableInfo.Column("version", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsModeleIaLocal.put("framework", TableInfo.Column("framework", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsModeleIaLocal.put("modelPath", TableInfo.Column("modelPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsModeleIaLocal.put("precision", TableInfo.Column("precision", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsModeleIaLocal.put("inputSize", TableInfo.Column("inputSize", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsModeleIaLocal.put("installedAt", TableInfo.Column("installedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysModeleIaLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesModeleIaLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoModeleIaLocal: TableInfo = TableInfo("modele_ia_local", _columnsModeleIaLocal,
            _foreignKeysModeleIaLocal, _indicesModeleIaLocal)
        val _existingModeleIaLocal: TableInfo = read(connection, "modele_ia_local")
        if (!_infoModeleIaLocal.equals(_existingModeleIaLocal)) {
          return ValidationResult(false, """
              |modele_ia_local(com.example.agripredict.data.local.entity.ModeleIAEntity).
              | Expected:
              |""".trimMargin() + _infoModeleIaLocal + """
              |
              | Found:
              |""".trimMargin() + _existingModeleIaLocal)
        }
        val _columnsExpertLocal: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExpertLocal.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpertLocal.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpertLocal.put("specialite", TableInfo.Column("specialite", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpertLocal.put("telephone", TableInfo.Column("telephone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpertLocal.put("commune", TableInfo.Column("commune", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExpertLocal.put("syncedAt", TableInfo.Column("syncedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpertLocal: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExpertLocal: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesExpertLocal.add(TableInfo.Index("index_expert_local_telephone", false,
            listOf("telephone"), listOf("ASC")))
        _indicesExpertLocal.add(TableInfo.Index("index_expert_local_commune", false,
            listOf("commune"), listOf("ASC")))
        val _infoExpertLocal: TableInfo = TableInfo("expert_local", _columnsExpertLocal,
            _foreignKeysExpertLocal, _indicesExpertLocal)
        val _existingExpertLocal: TableInfo = read(connection, "expert_local")
        if (!_infoExpertLocal.equals(_existingExpertLocal)) {
          return ValidationResult(false, """
              |expert_local(com.example.agripredict.data.local.entity.ExpertEntity).
              | Expected:
              |""".trimMargin() + _infoExpertLocal + """
              |
              | Found:
              |""".trimMargin() + _existingExpertLocal)
        }
        val _columnsSyncStatus: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncStatus.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("canSyncToCloud", TableInfo.Column("canSyncToCloud", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("lastSuccessfulSync", TableInfo.Column("lastSuccessfulSync", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("pendingUploads", TableInfo.Column("pendingUploads", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("deviceUuid", TableInfo.Column("deviceUuid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("linkedToCloud", TableInfo.Column("linkedToCloud", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncStatus.put("cloudUuid", TableInfo.Column("cloudUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncStatus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncStatus: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncStatus: TableInfo = TableInfo("sync_status", _columnsSyncStatus,
            _foreignKeysSyncStatus, _indicesSyncStatus)
        val _existingSyncStatus: TableInfo = read(connection, "sync_status")
        if (!_infoSyncStatus.equals(_existingSyncStatus)) {
          return ValidationResult(false, """
              |sync_status(com.example.agripredict.data.local.entity.SyncStatusEntity).
              | Expected:
              |""".trimMargin() + _infoSyncStatus + """
              |
              | Found:
              |""".trimMargin() + _existingSyncStatus)
        }
        return ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "utilisateur_local",
        "parcelle_local", "diagnostic_local", "image_local", "prediction_local", "maladie_local",
        "traitement_local", "alerte_local", "modele_ia_local", "expert_local", "sync_status")
  }

  public override fun clearAllTables() {
    super.performClear(true, "utilisateur_local", "parcelle_local", "diagnostic_local",
        "image_local", "prediction_local", "maladie_local", "traitement_local", "alerte_local",
        "modele_ia_local", "expert_local", "sync_status")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ParcelleDao::class, ParcelleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DiagnosticDao::class, DiagnosticDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ImageDao::class, ImageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PredictionDao::class, PredictionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MaladieDao::class, MaladieDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TraitementDao::class, TraitementDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlerteDao::class, AlerteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ModeleIADao::class, ModeleIADao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpertDao::class, ExpertDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncStatusDao::class, SyncStatusDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userDao(): UserDao = _userDao.value

  public override fun parcelleDao(): ParcelleDao = _parcelleDao.value

  public override fun diagnosticDao(): DiagnosticDao = _diagnosticDao.value

  public override fun imageDao(): ImageDao = _imageDao.value

  public override fun predictionDao(): PredictionDao = _predictionDao.value

  public override fun maladieDao(): MaladieDao = _maladieDao.value

  public override fun traitementDao(): TraitementDao = _traitementDao.value

  public override fun alerteDao(): AlerteDao = _alerteDao.value

  public override fun modeleIADao(): ModeleIADao = _modeleIADao.value

  public override fun expertDao(): ExpertDao = _expertDao.value

  public override fun syncStatusDao(): SyncStatusDao = _syncStatusDao.value
}
