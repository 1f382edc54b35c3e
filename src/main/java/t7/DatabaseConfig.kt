/*
 * Bundles what an open helper needs: context, file name, helper factory and migrations.
 */
package t7

import android.content.Context
import x7.SqlOpenHelper

class DatabaseConfig(
    val context: Context,
    val name: String,
    val openHelperFactory: SqlOpenHelper.Factory,
    val migrations: List<Migration>
)
