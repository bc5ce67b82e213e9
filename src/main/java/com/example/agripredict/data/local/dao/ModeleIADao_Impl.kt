/*
 * Implements ModeleIADao over modele_ia_local, where the version string is the key used by delete,
 * update and getById. Insert and update share __bindColumns for the six columns, reads share one
 * mapper, and getLatest chooses the row with the greatest version through a subquery.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.entity.ModeleIAEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps ModeleIAEntity to the modele_ia_local table; bind order follows that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ModeleIADao_Impl(
  __db: RoomDatabase,
) : ModeleIADao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfModeleIAEntity: EntityInsertAdapter<ModeleIAEntity> = object :
      EntityInsertAdapter<ModeleIAEntity>() {
    // REPLACE means reinstalling an existing version overwrites its row, including installedAt.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `modele_ia_local` (`version`,`framework`,`modelPath`,`precision`,`inputSize`,`installedAt`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ModeleIAEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfModeleIAEntity: EntityDeleteOrUpdateAdapter<ModeleIAEntity> =
      object : EntityDeleteOrUpdateAdapter<ModeleIAEntity>() {
    // Only version is used to find the row to delete.
    protected override fun createQuery(): String = "DELETE FROM `modele_ia_local` WHERE `version` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ModeleIAEntity) {
      statement.bindText(1, entity.version)
    }
  }

  private val __updateAdapterOfModeleIAEntity: EntityDeleteOrUpdateAdapter<ModeleIAEntity> =
      object : EntityDeleteOrUpdateAdapter<ModeleIAEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `modele_ia_local` SET `version` = ?,`framework` = ?,`modelPath` = ?,`precision` = ?,`inputSize` = ?,`installedAt` = ? WHERE `version` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ModeleIAEntity) {
      __bindColumns(statement, entity)
      // Parameter 7 is the WHERE version; SET writes the same version, so an update never renames
      // the key.
      statement.bindText(7, entity.version)
    }
  }

  /**
   * Positions 1 to 6 must match the column list of both insert and update.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: ModeleIAEntity) {
    statement.bindText(1, entity.version)
    statement.bindText(2, entity.framework)
    statement.bindText(3, entity.modelPath)
    // precision is a Float stored as a REAL double and read back with toFloat; inputSize is
    // widened to Long and narrowed back with toInt.
    statement.bindDouble(4, entity.precision.toDouble())
    statement.bindLong(5, entity.inputSize.toLong())
    statement.bindLong(6, entity.installedAt)
  }

  public override suspend fun insert(modele: ModeleIAEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfModeleIAEntity.insert(_connection, modele)
  }

  /**
   * If no row has the version, nothing changes and no error is raised; a constraint failure aborts
   * with an exception.
   */
  public override suspend fun update(modele: ModeleIAEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfModeleIAEntity.handle(_connection, modele)
  }

  public override suspend fun delete(modele: ModeleIAEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfModeleIAEntity.handle(_connection, modele)
  }

  /**
   * The parameter is a version string; null when no model has it.
   */
  public override suspend fun getById(version: String): ModeleIAEntity? = performSuspending(__db,
      true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM modele_ia_local WHERE version = ?", version)
        .firstOrNull()
  }

  /**
   * No ORDER BY, so row order is whatever SQLite returns.
   */
  public override suspend fun getAll(): List<ModeleIAEntity> = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM modele_ia_local", null)
  }

  /**
   * Re-emits after any write to modele_ia_local, including the insert, update and delete here.
   */
  public override fun observeAll(): Flow<List<ModeleIAEntity>> = createFlow(__db, false,
      arrayOf("modele_ia_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM modele_ia_local", null)
  }

  /**
   * MAX compares version as text, character by character, not by installedAt; on an empty table
   * the subquery yields NULL, no row matches and the result is null.
   */
  public override suspend fun getLatest(): ModeleIAEntity? = performSuspending(__db, true, false) {
      _connection ->
    __queryList(_connection,
        "SELECT * FROM modele_ia_local WHERE version = (SELECT MAX(version) FROM modele_ia_local)",
        null).firstOrNull()
  }

  /** Binds [_arg], when given, to the only parameter of [_sql]. */
  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _arg: String?,
  ): List<ModeleIAEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Null for the unfiltered queries, which have no placeholder to bind.
      if (_arg != null) _stmt.bindText(1, _arg)
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _columnIndexOfFramework: Int = getColumnIndexOrThrow(_stmt, "framework")
      val _columnIndexOfModelPath: Int = getColumnIndexOrThrow(_stmt, "modelPath")
      val _columnIndexOfPrecision: Int = getColumnIndexOrThrow(_stmt, "precision")
      val _columnIndexOfInputSize: Int = getColumnIndexOrThrow(_stmt, "inputSize")
      val _columnIndexOfInstalledAt: Int = getColumnIndexOrThrow(_stmt, "installedAt")
      val _result: MutableList<ModeleIAEntity> = mutableListOf()
      while (_stmt.step()) {
        // Arguments are positional in ModeleIAEntity's constructor order, while columns were
        // matched by name above.
        _result.add(ModeleIAEntity(
            _stmt.getText(_columnIndexOfVersion),
            _stmt.getText(_columnIndexOfFramework),
            _stmt.getText(_columnIndexOfModelPath),
            _stmt.getDouble(_columnIndexOfPrecision).toFloat(),
            _stmt.getLong(_columnIndexOfInputSize).toInt(),
            _stmt.getLong(_columnIndexOfInstalledAt)))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /** Empty because every column maps directly to String, Float, Int or Long. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
