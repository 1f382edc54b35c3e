/*
 * Drives a database file through creation, upgrade or downgrade, and opening, and leaves the
 * table-level work to a Delegate. An upgrade chains the configured Migration steps and then checks
 * the result with the delegate's validation. When no chain exists, it drops and recreates every
 * table. The schema's identity hash lives in a one-row room_master_table. On open, a stored hash
 * that matches neither identityHash nor legacyHash causes the schema to be validated and then the
 * hash to be rewritten.
 */
package t7

import x7.SqlOpenHelper
import y7.SqlDatabase

/**
 * Creates, migrates and checks the schema that its Delegate describes.
 */
class SchemaOpenHelper(
    private val configuration: DatabaseConfig,
    private val delegate: Delegate,
    private val identityHash: String,
    private val legacyHash: String
) : SqlOpenHelper.Callback(delegate.version) {

    /**
     * Table-level work that only the concrete schema knows; every callback here calls into it.
     */
    abstract class Delegate(val version: Int) {
        abstract fun createAllTables(db: SqlDatabase)

        abstract fun dropAllTables(db: SqlDatabase)

        abstract fun onCreate(db: SqlDatabase)

        abstract fun onOpen(db: SqlDatabase)

        abstract fun onPreMigrate(db: SqlDatabase)

        abstract fun onPostMigrate()

        abstract fun onValidateSchema(db: SqlDatabase): ValidationResult
    }

    /**
     * expectedFoundMsg is appended to the exception text when isValid is false.
     */
    class ValidationResult(val isValid: Boolean, val expectedFoundMsg: String?)

    override fun onCreate(db: SqlDatabase) {
        delegate.createAllTables(db)
        delegate.onCreate(db)
    }

    override fun onUpgrade(db: SqlDatabase, oldVersion: Int, newVersion: Int) {
        // When there is no chain of steps, all tables are dropped and created empty. This path
        // skips validation, onPostMigrate and the hash write.
        val path = findMigrationPath(oldVersion, newVersion)
        if (path == null) {
            delegate.dropAllTables(db)
            delegate.createAllTables(db)
            return
        }
        // Steps run in order, each on the schema the previous one left. Validation must pass
        // before the new hash is written, so a migration that leaves a wrong schema throws and
        // writes no hash.
        delegate.onPreMigrate(db)
        path.forEach { it.migrate(db) }
        validate(db, "Migration didn't properly handle: ")
        delegate.onPostMigrate()
        writeIdentityHash(db)
    }

    /**
     * Downgrades share the upgrade path. With oldVersion above newVersion no step is found: for 6
     * to 5 the loop never runs, 6 is not 5, so the path is null and the tables are recreated.
     */
    override fun onDowngrade(db: SqlDatabase, oldVersion: Int, newVersion: Int) =
        onUpgrade(db, oldVersion, newVersion)

    override fun onOpen(db: SqlDatabase) {
        val hasMasterTable = db.query(
            "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'"
        ).use { it.moveToFirst() }
        val storedHash = if (!hasMasterTable) null else db.query(
            "SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1"
        ).use { if (it.moveToFirst()) it.getString(0) else null }
        // A freshly created file has no master table yet, so storedHash is null and the schema is
        // validated and stamped here. A match with either hash skips validation.
        if (storedHash != identityHash && storedHash != legacyHash) {
            validate(db, "Pre-packaged database has an invalid schema: ")
            writeIdentityHash(db)
        }
        // The delegate's open step runs only after any validation has passed.
        delegate.onOpen(db)
    }

    private fun validate(db: SqlDatabase, prefix: String) {
        val result = delegate.onValidateSchema(db)
        if (!result.isValid) {
            // The message is the caller's prefix followed by the delegate's expected and found
            // text.
            throw IllegalStateException(prefix + result.expectedFoundMsg)
        }
    }

    /**
     * The steps from oldVersion up to newVersion, each starting where the last one ended; null
     * when there is no such chain.
     */
    private fun findMigrationPath(oldVersion: Int, newVersion: Int): List<Migration>? {
        val path = ArrayList<Migration>()
        var version = oldVersion
        while (version < newVersion) {
            // The search is greedy: from the current version it takes the step that reaches
            // furthest without passing newVersion. For example, with 1 to 2, 2 to 3 and 1 to 3 all
            // configured, going from 1 to 3 uses only the 1 to 3 step.
            val step = configuration.migrations
                .filter { it.startVersion == version && it.endVersion <= newVersion }
                .maxByOrNull { it.endVersion } ?: return null
            path.add(step)
            version = step.endVersion
        }
        // Each step ends at or below newVersion, so a finished loop lands exactly on it unless
        // oldVersion started above it.
        return if (version == newVersion) path else null
    }

    private fun writeIdentityHash(db: SqlDatabase) {
        // The table is created on demand, and row id 42 is its only row, replaced on each write.
        db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", arrayOf(identityHash))
    }
}
