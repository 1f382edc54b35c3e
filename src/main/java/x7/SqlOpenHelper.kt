/*
 * Declares a helper that opens a database file and hands its lifecycle steps to a Callback.
 * Factory builds the implementation that backs it with the framework's SQLiteOpenHelper, which
 * passes each framework call on to the callback with the connection wrapped as SqlDatabase.
 */
package x7

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import y7.SqlDatabase

/**
 * Opens a database file and runs its callback's create, upgrade and open steps.
 */
interface SqlOpenHelper {
    val writableDatabase: SqlDatabase

    class Configuration(
        val context: Context,
        val name: String?,
        val callback: Callback,
        val useNoBackup: Boolean
    )

    /**
     * version is the schema version the framework compares with the file's stored version to
     * choose create, upgrade or downgrade.
     */
    abstract class Callback(val version: Int) {
        abstract fun onCreate(db: SqlDatabase)

        abstract fun onUpgrade(db: SqlDatabase, oldVersion: Int, newVersion: Int)

        abstract fun onDowngrade(db: SqlDatabase, oldVersion: Int, newVersion: Int)

        abstract fun onOpen(db: SqlDatabase)
    }

    class Factory {
        fun create(configuration: Configuration): SqlOpenHelper = FrameworkOpenHelper(configuration)
    }
}

private class FrameworkOpenHelper(configuration: SqlOpenHelper.Configuration) : SqlOpenHelper {
    private val callback = configuration.callback

    /**
     * A null cursor factory selects the framework default, and the version comes from the
     * callback.
     */
    private val helper = object : SQLiteOpenHelper(
        configuration.context, configuration.name, null, callback.version
    ) {
        // Each call wraps the framework connection in a new SqlDatabase before forwarding.
        override fun onCreate(db: SQLiteDatabase) = callback.onCreate(SqlDatabase(db))

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            callback.onUpgrade(SqlDatabase(db), oldVersion, newVersion)

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            callback.onDowngrade(SqlDatabase(db), oldVersion, newVersion)

        override fun onOpen(db: SQLiteDatabase) = callback.onOpen(SqlDatabase(db))
    }

    /**
     * Each read returns a new wrapper. The first access opens the file and so runs the callback's
     * steps, and any exception they throw surfaces here.
     */
    override val writableDatabase: SqlDatabase
        get() = SqlDatabase(helper.writableDatabase)
}
