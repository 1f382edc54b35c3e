/*
 * Base class for an SQL database opened lazily through a SqlOpenHelper, with change notices per
 * table. open wires migrations, callbacks and the helper into a subclass instance, and must run
 * before openDatabase. write runs a block and then tells invalidationTracker that the table
 * changed. observe re-runs its query on that tracker's changes, on the IO dispatcher.
 */
package t7

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import x7.SqlOpenHelper
import y7.SqlDatabase

abstract class LocalDatabase {

    interface Callback {
        fun onCreate(db: SqlDatabase) {}

        fun onOpen(db: SqlDatabase) {}

        fun onDestructiveMigration(db: SqlDatabase) {}
    }

    protected val callbacks: MutableList<Callback>? = mutableListOf()

    /**
     * Set by the open step of the schema helper; null until the file is first opened.
     */
    @Volatile
    protected var database: SqlDatabase? = null

    private lateinit var openHelper: SqlOpenHelper

    /**
     * Set only through initInvalidationTracker; observe and write throw
     * UninitializedPropertyAccessException until then.
     */
    lateinit var invalidationTracker: TableInvalidationTracker
        private set

    protected abstract fun createOpenHelper(configuration: DatabaseConfig): SqlOpenHelper

    protected abstract fun createInvalidationTracker(): TableInvalidationTracker

    abstract fun getAutoMigrations(autoMigrationSpecs: LinkedHashMap<Class<Any>, Any>): List<Any>

    abstract fun getRequiredAutoMigrationSpecs(): Set<Class<Any>>

    abstract fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>>

    protected fun initInvalidationTracker(db: SqlDatabase) {
        invalidationTracker = createInvalidationTracker()
    }

    /**
     * The open database; the first call opens the file, creating or migrating it.
     */
    fun openDatabase(): SqlDatabase = database ?: synchronized(this) {
        // Checked again under the lock so only one thread triggers the helper; the !! throws if
        // opening did not set database.
        database ?: openHelper.writableDatabase.let { database!! }
    }

    /**
     * Runs query now and again after each write to table.
     */
    fun <T> observe(table: String, query: (SqlDatabase) -> T): Flow<T> = flow {
        // Opened inside the flow, so the open happens on the IO dispatcher.
        val db = openDatabase()
        emitAll(invalidationTracker.changes(table).map { query(db) })
    }.flowOn(Dispatchers.IO)

    fun write(table: String, block: (SqlDatabase) -> Unit) {
        // If block throws, no change is reported for table.
        block(openDatabase())
        invalidationTracker.notifyChanged(table)
    }

    companion object {
        fun <T : LocalDatabase> open(
            context: Context,
            name: String,
            database: T,
            vararg callbacks: Callback
        ): T {
            // An empty spec map is passed, and only entries that are Migration instances are kept.
            val migrations = database.getAutoMigrations(LinkedHashMap()).filterIsInstance<Migration>()
            database.callbacks!!.addAll(callbacks)
            database.openHelper = database.createOpenHelper(
                DatabaseConfig(context, name, SqlOpenHelper.Factory(), migrations)
            )
            return database
        }
    }
}
