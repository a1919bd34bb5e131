package quanovex.biz.pushupcounter

import android.database.sqlite.SQLiteOpenHelper
import androidx.work.impl.WorkManagerImpl
import com.sylevel.billing.db.BillingDbHelper
import quanovex.biz.pushupcounter.db.DbHelper

/**
 * Robolectric gives every test a new application and data folder, while the app's database
 * helpers are process-wide singletons that keep the first context. Tests call [reset] after
 * each run so that the next test opens its own database.
 */
object TestSupport {
    fun reset() {
        for (type in listOf(DbHelper::class.java, BillingDbHelper::class.java)) {
            val field = type.getDeclaredField("mInstance").apply { isAccessible = true }
            (field.get(null) as SQLiteOpenHelper?)?.close()
            field.set(null, null)
        }
        clearWorkManager()
    }

    /** Forgets the process-wide WorkManager, so that the next application can initialise its own. */
    fun clearWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
