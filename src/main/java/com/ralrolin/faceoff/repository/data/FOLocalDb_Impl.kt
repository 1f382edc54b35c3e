/*
 * Implements the local database for schema version 5. createOpenHelper wraps a delegate in a
 * SchemaOpenHelper, and the delegate creates, drops and validates the project_info_v2 and
 * character_v2 tables. onOpen stores the opened database and starts the invalidation tracker that
 * createInvalidationTracker builds over those same two tables. Migrations run in order from
 * version 1 to version 5, and each DAO is created once, on first request, bound to this database.
 */
package com.ralrolin.faceoff.repository.data

import java.util.Collections
import t7.DatabaseConfig
import t7.SchemaOpenHelper
import t7.TableInvalidationTracker
import ul.CharacterDao
import ul.CharacterDao_Impl
import ul.Migration1To2
import ul.Migration2To3
import ul.Migration3To4
import ul.Migration4To5
import ul.ProjectInfoDao
import ul.ProjectInfoDao_Impl
import v7.DbUtils
import v7.TableSchema
import x7.SqlOpenHelper
import y7.SqlDatabase

class FOLocalDb_Impl : FOLocalDb() {
  /**
   * Built on the first projectInfoDao call and reused after that, so every caller gets the same
   * instance.
   */
  private val _projectInfoDao: Lazy<ProjectInfoDao> = lazy {
    ProjectInfoDao_Impl(this)
  }

  private val _characterDao: Lazy<CharacterDao> = lazy {
    CharacterDao_Impl(this)
  }

  public override fun createOpenHelper(configuration: DatabaseConfig): SqlOpenHelper {
    // The 5 given to the delegate is the target of Migration4To5, the last migration listed in
    // getAutoMigrations.
    val _openCallback = SchemaOpenHelper(configuration, object : SchemaOpenHelper.Delegate(5) {
      public override fun createAllTables(db: SqlDatabase) {
        // Column types, NOT NULL flags and the '[]' default on character_kinds must agree with the
        // expected columns in onValidateSchema. If they differ, validation fails.
        db.execSql("CREATE TABLE IF NOT EXISTS `project_info_v2` (`id` TEXT NOT NULL, `template_pack_id` INTEGER NOT NULL, `template_pack_name` TEXT NOT NULL, `template_pack_segment` TEXT NOT NULL, `category_name` TEXT NOT NULL, `is_new_character` INTEGER NOT NULL, `character_kinds` TEXT NOT NULL DEFAULT '[]', `character_thumbnail_url` TEXT NOT NULL, `template_thumbnail_url` TEXT NOT NULL, `item_count` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `estimated_end_time` INTEGER NOT NULL, `template_results` TEXT NOT NULL, `is_feedback_given` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `has_failed` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSql("CREATE TABLE IF NOT EXISTS `character_v2` (`id` INTEGER NOT NULL, `thumbnail_url` TEXT NOT NULL, `character_ready` INTEGER NOT NULL, `kind` TEXT NOT NULL, PRIMARY KEY(`id`))")
        db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // This identity hash is the same value passed as the first hash argument to
        // SchemaOpenHelper below, so the two must be changed together.
        db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ea3bff12e7b725b04ad1e9818f1415b8')")
      }

      // Drops the two data tables, leaving room_master_table in place, then notifies each callback
      // of the destructive migration in list order.
      public override fun dropAllTables(db: SqlDatabase) {
        db.execSql("DROP TABLE IF EXISTS `project_info_v2`")
        db.execSql("DROP TABLE IF EXISTS `character_v2`")
        if (callbacks != null) {
          for (_i in callbacks.indices) {
            val _obj = callbacks.get(_i)
            _obj.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SqlDatabase) {
        if (callbacks != null) {
          for (_i in callbacks.indices) {
            val _obj = callbacks.get(_i)
            _obj.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SqlDatabase) {
        // The database is stored before the invalidation tracker is initialized and before
        // callbacks run, so both already see the open database.
        database = db
        initInvalidationTracker(db)
        if (callbacks != null) {
          for (_i in callbacks.indices) {
            val _obj = callbacks.get(_i)
            _obj.onOpen(db)
          }
        }
      }

      public override fun onPostMigrate() {
      }

      public override fun onPreMigrate(db: SqlDatabase) {
        DbUtils.dropFtsSyncTriggers(db)
      }

      // Checks project_info_v2 first and returns on the first mismatch, with a message holding the
      // expected and the found schema. The result is valid only when both tables match.
      public override fun onValidateSchema(db: SqlDatabase): SchemaOpenHelper.ValidationResult {
        val _columnsProjectInfo: HashMap<String, TableSchema.Column> = HashMap(17)
        // The leading 1 on id, against 0 on every other column, matches id being the only PRIMARY
        // KEY column in createAllTables.
        _columnsProjectInfo.put("id", TableSchema.Column(1, "id", "TEXT", null, true, 1))
        _columnsProjectInfo.put("template_pack_id", TableSchema.Column(0, "template_pack_id",
            "INTEGER", null, true, 1))
        _columnsProjectInfo.put("template_pack_name", TableSchema.Column(0, "template_pack_name",
            "TEXT", null, true, 1))
        _columnsProjectInfo.put("template_pack_segment", TableSchema.Column(0, "template_pack_segment",
            "TEXT", null, true, 1))
        _columnsProjectInfo.put("category_name", TableSchema.Column(0, "category_name", "TEXT", null, true, 1))
        _columnsProjectInfo.put("is_new_character", TableSchema.Column(0, "is_new_character", "INTEGER", null, true,
            1))
        // The expected default is the literal '[]' with its quotes, matching the DEFAULT clause in
        // createAllTables, so rows inserted without character_kinds hold the text [].
        _columnsProjectInfo.put("character_kinds", TableSchema.Column(0, "character_kinds", "TEXT", "'[]'", true, 1))
        _columnsProjectInfo.put("character_thumbnail_url", TableSchema.Column(0, "character_thumbnail_url", "TEXT",
            null, true, 1))
        _columnsProjectInfo.put("template_thumbnail_url", TableSchema.Column(0, "template_thumbnail_url", "TEXT",
            null, true, 1))
        _columnsProjectInfo.put("item_count", TableSchema.Column(0, "item_count", "INTEGER", null, true, 1))
        _columnsProjectInfo.put("creation_time", TableSchema.Column(0, "creation_time", "INTEGER", null, true, 1))
        _columnsProjectInfo.put("update_time", TableSchema.Column(0, "update_time", "INTEGER", null, true, 1))
        _columnsProjectInfo.put("estimated_end_time", TableSchema.Column(0, "estimated_end_time", "INTEGER",
            null, true, 1))
        _columnsProjectInfo.put("template_results", TableSchema.Column(0, "template_results", "TEXT", null, true, 1))
        _columnsProjectInfo.put("is_feedback_given", TableSchema.Column(0, "is_feedback_given", "INTEGER",
            null, true, 1))
        _columnsProjectInfo.put("is_new", TableSchema.Column(0, "is_new", "INTEGER", null, true, 1))
        _columnsProjectInfo.put("has_failed", TableSchema.Column(0, "has_failed", "INTEGER", null, true, 1))
        // Neither table declares foreign keys or indices, so empty sets are expected. A key or
        // index added in createAllTables has to be added here too.
        val _foreignKeysProjectInfo: HashSet<TableSchema.ForeignKey> = HashSet(0)
        val _indicesProjectInfo: HashSet<TableSchema.Index> = HashSet(0)
        val _infoProjectInfo: TableSchema = TableSchema("project_info_v2", _columnsProjectInfo,
            _foreignKeysProjectInfo, _indicesProjectInfo)
        // Reads the table as it exists in the opened database and compares it whole against the
        // expected schema.
        val _existingProjectInfo: TableSchema = TableSchema.read(db, "project_info_v2")
        if (!_infoProjectInfo.equals(_existingProjectInfo)) {
          return SchemaOpenHelper.ValidationResult(false, """
              |project_info_v2(com.ralrolin.faceoff.repository.data.model.FOProjectInfo).
              | Expected:
              |""".trimMargin() + _infoProjectInfo + """
              |
              | Found:
              |""".trimMargin() + _existingProjectInfo)
        }
        // Runs the same check for character_v2, reached only when project_info_v2 matched. Its id
        // is INTEGER, unlike the TEXT id of project_info_v2.
        val _columnsCharacter: HashMap<String, TableSchema.Column> = HashMap(4)
        _columnsCharacter.put("id", TableSchema.Column(1, "id", "INTEGER", null, true, 1))
        _columnsCharacter.put("thumbnail_url", TableSchema.Column(0, "thumbnail_url", "TEXT", null, true, 1))
        _columnsCharacter.put("character_ready", TableSchema.Column(0, "character_ready", "INTEGER", null, true, 1))
        _columnsCharacter.put("kind", TableSchema.Column(0, "kind", "TEXT", null, true, 1))
        val _foreignKeysCharacter: HashSet<TableSchema.ForeignKey> = HashSet(0)
        val _indicesCharacter: HashSet<TableSchema.Index> = HashSet(0)
        val _infoCharacter: TableSchema = TableSchema("character_v2", _columnsCharacter, _foreignKeysCharacter,
            _indicesCharacter)
        val _existingCharacter: TableSchema = TableSchema.read(db, "character_v2")
        if (!_infoCharacter.equals(_existingCharacter)) {
          return SchemaOpenHelper.ValidationResult(false, """
              |character_v2(com.ralrolin.faceoff.repository.data.model.FOCharacter).
              | Expected:
              |""".trimMargin() + _infoCharacter + """
              |
              | Found:
              |""".trimMargin() + _existingCharacter)
        }
        return SchemaOpenHelper.ValidationResult(true, null)
      }
    }, "ea3bff12e7b725b04ad1e9818f1415b8", "db5cefdbf46deef3e624c73f0e1e8684")
    val _sqliteConfig: SqlOpenHelper.Configuration =
        SqlOpenHelper.Configuration(configuration.context, configuration.name, _openCallback, false)
    // The configuration's factory builds the real helper, so the schema callback above takes
    // effect only through it.
    val _helper: SqlOpenHelper = configuration.openHelperFactory.create(_sqliteConfig)
    return _helper
  }

  public override fun createInvalidationTracker(): TableInvalidationTracker {
    // With no shadow tables or views, both maps stay empty and only the two data tables are
    // tracked.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return TableInvalidationTracker(this, _shadowTablesMap, _viewTables, "project_info_v2", "character_v2")
  }

  /**
   * Migrations are listed in version order, 1 to 2 through 4 to 5. The first and last take their
   * versions as constructor arguments, the middle two take none.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: LinkedHashMap<Class<Any>, Any>): List<Any> {
    val autoMigrations: MutableList<Any> = mutableListOf()
    autoMigrations.add(Migration1To2(1, 2))
    autoMigrations.add(Migration2To3())
    autoMigrations.add(Migration3To4())
    autoMigrations.add(Migration4To5(4, 5))
    return autoMigrations
  }

  /**
   * No listed migration needs a spec class, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<Any>> {
    val _autoMigrationSpecsSet: HashSet<Class<Any>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * Maps each DAO interface to an empty list, declaring that neither DAO needs a type converter.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val __typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    __typeConvertersMap.put(ProjectInfoDao::class.java, Collections.emptyList())
    __typeConvertersMap.put(CharacterDao::class.java, Collections.emptyList())
    return __typeConvertersMap
  }

  public override fun projectInfoDao(): ProjectInfoDao = _projectInfoDao.value

  public override fun characterDao(): CharacterDao = _characterDao.value
}
