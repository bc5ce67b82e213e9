/*
 * Carries UserEntity rows to and from utilisateur_local. Insert, update and delete run in a write
 * transaction through adapters, and insert and update share __bindColumns. Single-user lookups
 * share __queryOne, which reads only the first row and maps it with __entityFromStatement.
 * Booleans are stored as 1 or 0 and read back as non-zero, and telephone, cloudUuid and lastSyncAt
 * may be NULL.
 */
package com.example.agripredict.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.agripredict.data.local.entity.UserEntity
import kotlin.reflect.KClass

/**
 * Maps UserEntity to the utilisateur_local table; bind order follows that table's columns.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity> = object :
      EntityInsertAdapter<UserEntity>() {
    // Plain INSERT (ABORT on conflict): an existing id throws instead of replacing the row.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `utilisateur_local` (`id`,`nomPrenom`,`username`,`telephone`,`pinHash`,`isVerified`,`cloudUuid`,`verificationPending`,`isActive`,`createdAt`,`lastSyncAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      __bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity> = object :
      EntityDeleteOrUpdateAdapter<UserEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `utilisateur_local` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      // Deletes by id alone; no other field of the entity is compared.
      statement.bindText(1, entity.id)
    }
  }

  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity> = object :
      EntityDeleteOrUpdateAdapter<UserEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `utilisateur_local` SET `id` = ?,`nomPrenom` = ?,`username` = ?,`telephone` = ?,`pinHash` = ?,`isVerified` = ?,`cloudUuid` = ?,`verificationPending` = ?,`isActive` = ?,`createdAt` = ?,`lastSyncAt` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
      __bindColumns(statement, entity)
      // Parameter 12 is the WHERE id and comes from the same entity.id as parameter 1, so the row
      // is found by its own key; an unknown id updates nothing.
      statement.bindText(12, entity.id)
    }
  }

  /** Binds the eleven columns at indexes 1 to 11, in the table's column order. */
  private fun __bindColumns(statement: SQLiteStatement, entity: UserEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.nomPrenom)
    statement.bindText(3, entity.username)
    val _tmpTelephone: String? = entity.telephone
    // A null telephone, cloudUuid or lastSyncAt is bound as SQL NULL, so it reads back as null
    // rather than as text or 0.
    if (_tmpTelephone == null) statement.bindNull(4) else statement.bindText(4, _tmpTelephone)
    statement.bindText(5, entity.pinHash)
    // Boolean columns hold 1 for true and 0 for false.
    statement.bindLong(6, if (entity.isVerified) 1L else 0L)
    val _tmpCloudUuid: String? = entity.cloudUuid
    if (_tmpCloudUuid == null) statement.bindNull(7) else statement.bindText(7, _tmpCloudUuid)
    statement.bindLong(8, if (entity.verificationPending) 1L else 0L)
    statement.bindLong(9, if (entity.isActive) 1L else 0L)
    statement.bindLong(10, entity.createdAt)
    val _tmpLastSyncAt: Long? = entity.lastSyncAt
    if (_tmpLastSyncAt == null) statement.bindNull(11) else statement.bindLong(11, _tmpLastSyncAt)
  }

  public override suspend fun insert(user: UserEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfUserEntity.insert(_connection, user)
  }

  public override suspend fun update(user: UserEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfUserEntity.handle(_connection, user)
  }

  public override suspend fun delete(user: UserEntity): Unit = performSuspending(__db, false, true) {
      _connection ->
    __deleteAdapterOfUserEntity.handle(_connection, user)
  }

  public override suspend fun getById(id: String): UserEntity? =
      __queryOne("SELECT * FROM utilisateur_local WHERE id = ? LIMIT 1", id)

  public override suspend fun getByUsername(username: String): UserEntity? =
      __queryOne("SELECT * FROM utilisateur_local WHERE username = ? LIMIT 1", username)

  /**
   * The argument is bound as text, so rows whose telephone is NULL never match. With no ORDER BY,
   * a number held by several users returns whichever row SQLite yields first.
   */
  public override suspend fun getByTelephone(telephone: String): UserEntity? =
      __queryOne("SELECT * FROM utilisateur_local WHERE telephone = ? LIMIT 1", telephone)

  public override suspend fun countByUsername(username: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM utilisateur_local WHERE username = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, username)
        // COUNT(*) always yields one row, for example 0 for an unused username, so the fallback
        // applies only when step returns false.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /** Runs a read-only query with one text argument and maps its first row, or null. */
  private suspend fun __queryOne(_sql: String, _arg: String): UserEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, _arg)
      // One step reads the first row only; with no row the method returns null without reaching
      // the column lookups.
      if (_stmt.step()) __entityFromStatement(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Resolves each column index by name, so it works with any SELECT * column order and throws if a
   * column is missing. The statement must already be positioned on a row.
   */
  private fun __entityFromStatement(_stmt: SQLiteStatement): UserEntity {
    val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
    val _columnIndexOfCloudUuid: Int = getColumnIndexOrThrow(_stmt, "cloudUuid")
    val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
    // Nullable columns test isNull first so a NULL reads back as null. Booleans read as != 0L, so
    // any non-zero value, such as 2, is true.
    return UserEntity(
        id = _stmt.getText(getColumnIndexOrThrow(_stmt, "id")),
        nomPrenom = _stmt.getText(getColumnIndexOrThrow(_stmt, "nomPrenom")),
        username = _stmt.getText(getColumnIndexOrThrow(_stmt, "username")),
        telephone = if (_stmt.isNull(_columnIndexOfTelephone)) null else
            _stmt.getText(_columnIndexOfTelephone),
        pinHash = _stmt.getText(getColumnIndexOrThrow(_stmt, "pinHash")),
        isVerified = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isVerified")) != 0L,
        cloudUuid = if (_stmt.isNull(_columnIndexOfCloudUuid)) null else
            _stmt.getText(_columnIndexOfCloudUuid),
        verificationPending = _stmt.getLong(getColumnIndexOrThrow(_stmt, "verificationPending")) != 0L,
        isActive = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isActive")) != 0L,
        createdAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdAt")),
        lastSyncAt = if (_stmt.isNull(_columnIndexOfLastSyncAt)) null else
            _stmt.getLong(_columnIndexOfLastSyncAt),
    )
  }

  public companion object {
    /** Empty because every column maps directly to String, Long or Boolean. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
