/*
 * Carries ParcelleEntity rows to and from parcelle_local. Writes run through performSuspending on
 * a writable connection inside a transaction, so a failing statement rolls back. Reads use a
 * read-only connection without a transaction. Insert and update share __bindColumns. Every row
 * read goes through __queryList, which binds one text argument and maps rows by column name, and
 * observeByUser wraps that same query in a Flow that re-runs whenever parcelle_local is
 * invalidated.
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
import com.example.agripredict.data.local.entity.ParcelleEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Maps ParcelleEntity to the parcelle_local table; bind order follows that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ParcelleDao_Impl(
  __db: RoomDatabase,
) : ParcelleDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfParcelleEntity: EntityInsertAdapter<ParcelleEntity> = object :
      EntityInsertAdapter<ParcelleEntity>() {
    // OR REPLACE means that when a row with the same id exists, SQLite deletes it and inserts the
    // new one, so insert also works as an upsert.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `parcelle_local` (`id`,`nomParcelle`,`commune`,`village`,`ville`,`latitude`,`longitude`,`utilisateurId`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ParcelleEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfParcelleEntity: EntityDeleteOrUpdateAdapter<ParcelleEntity> =
      object : EntityDeleteOrUpdateAdapter<ParcelleEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `parcelle_local` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ParcelleEntity) {
      // Only the key is bound, so the entity's other fields play no part, and an id with no row
      // deletes nothing.
      statement.bindText(1, entity.id)
    }
  }

  private val __updateAdapterOfParcelleEntity: EntityDeleteOrUpdateAdapter<ParcelleEntity> =
      object : EntityDeleteOrUpdateAdapter<ParcelleEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `parcelle_local` SET `id` = ?,`nomParcelle` = ?,`commune` = ?,`village` = ?,`ville` = ?,`latitude` = ?,`longitude` = ?,`utilisateurId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ParcelleEntity) {
      __bindColumns(statement, entity)
      // Parameter 9 is the WHERE id and comes from the same entity.id as parameter 1, so the row
      // is found by its own key and the key stays the same. An unknown id updates nothing and
      // raises no error.
      statement.bindText(9, entity.id)
    }
  }

  /**
   * Binds parameters 1 to 8 in the order of both the INSERT column list and the UPDATE SET list,
   * so a new column means changing both queries and this order together.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: ParcelleEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.nomParcelle)
    statement.bindText(3, entity.commune)
    statement.bindText(4, entity.village)
    statement.bindText(5, entity.ville)
    val _tmpLatitude: Double? = entity.latitude
    // A null coordinate is bound as SQL NULL, not as a number, so a parcel with no position reads
    // back as null.
    if (_tmpLatitude == null) statement.bindNull(6) else statement.bindDouble(6, _tmpLatitude)
    val _tmpLongitude: Double? = entity.longitude
    if (_tmpLongitude == null) statement.bindNull(7) else statement.bindDouble(7, _tmpLongitude)
    statement.bindText(8, entity.utilisateurId)
  }

  public override suspend fun insert(parcelle: ParcelleEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfParcelleEntity.insert(_connection, parcelle)
  }

  public override suspend fun update(parcelle: ParcelleEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfParcelleEntity.handle(_connection, parcelle)
  }

  public override suspend fun delete(parcelle: ParcelleEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfParcelleEntity.handle(_connection, parcelle)
  }

  /**
   * id is the key, so at most one row matches; an unknown id gives an empty list, which
   * firstOrNull turns into null.
   */
  public override suspend fun getById(id: String): ParcelleEntity? = performSuspending(__db, true,
      false) { _connection ->
    __queryList(_connection, "SELECT * FROM parcelle_local WHERE id = ?", id).firstOrNull()
  }

  public override suspend fun getByUserId(utilisateurId: String): List<ParcelleEntity> =
      performSuspending(__db, true, false) { _connection ->
    __queryList(_connection, "SELECT * FROM parcelle_local WHERE utilisateurId = ?", utilisateurId)
  }

  /**
   * The Flow emits on collection and again after every write to parcelle_local, including writes
   * to other users' rows, because invalidation is tracked per table.
   */
  public override fun observeByUser(utilisateurId: String): Flow<List<ParcelleEntity>> =
      createFlow(__db, false, arrayOf("parcelle_local")) { _connection ->
    __queryList(_connection, "SELECT * FROM parcelle_local WHERE utilisateurId = ?", utilisateurId)
  }

  /**
   * Moves every parcel of oldUserId to newUserId in one statement, and a single step runs it; with
   * no matching row the table is unchanged.
   */
  public override suspend fun updateUserId(oldUserId: String, newUserId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE parcelle_local SET utilisateurId = ? WHERE utilisateurId = ?")
    try {
      _stmt.bindText(1, newUserId)
      _stmt.bindText(2, oldUserId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun countByUser(utilisateurId: String): Int = performSuspending(__db,
      true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT COUNT(*) FROM parcelle_local WHERE utilisateurId = ?")
    try {
      _stmt.bindText(1, utilisateurId)
      // COUNT(*) always yields one row, for example 0 for a user with no parcels, so the else
      // branch covers only a step that returns false.
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  private fun __queryList(
    _connection: SQLiteConnection,
    _sql: String,
    _arg: String,
  ): List<ParcelleEntity> {
    // Column indexes are resolved by name before the loop, so the mapping does not depend on the
    // column order of SELECT *; getColumnIndexOrThrow throws if a column is missing.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, _arg)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfNomParcelle: Int = getColumnIndexOrThrow(_stmt, "nomParcelle")
      val _columnIndexOfCommune: Int = getColumnIndexOrThrow(_stmt, "commune")
      val _columnIndexOfVillage: Int = getColumnIndexOrThrow(_stmt, "village")
      val _columnIndexOfVille: Int = getColumnIndexOrThrow(_stmt, "ville")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfUtilisateurId: Int = getColumnIndexOrThrow(_stmt, "utilisateurId")
      val _result: MutableList<ParcelleEntity> = mutableListOf()
      while (_stmt.step()) {
        // Arguments are positional and follow ParcelleEntity's parameter order. Latitude and
        // longitude test isNull first because getDouble reads NULL as 0.0, which would pass for a
        // real coordinate.
        _result.add(ParcelleEntity(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfNomParcelle),
            _stmt.getText(_columnIndexOfCommune),
            _stmt.getText(_columnIndexOfVillage),
            _stmt.getText(_columnIndexOfVille),
            if (_stmt.isNull(_columnIndexOfLatitude)) null else _stmt.getDouble(_columnIndexOfLatitude),
            if (_stmt.isNull(_columnIndexOfLongitude)) null else _stmt.getDouble(_columnIndexOfLongitude),
            _stmt.getText(_columnIndexOfUtilisateurId)))
      }
      return _result
    } finally {
      // Runs even when mapping throws, so the prepared statement is closed on every path.
      _stmt.close()
    }
  }

  public companion object {
    /** Empty because every column maps directly to String or Double. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
