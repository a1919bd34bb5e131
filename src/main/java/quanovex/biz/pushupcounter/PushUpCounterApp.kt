/*
 * Sets up app-wide services when the process starts. It initializes the app provider, feedback and
 * ads libraries, creates a BillingManager registered as a process lifecycle observer, applies the
 * app theme, and ensures a pictures subfolder exists. The same object also serves as billing key
 * provider, product properties provider and billing application.
 */
package quanovex.biz.pushupcounter

import android.os.Environment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.sylevel.ads.SyleVelAds
import com.sylevel.billing.BillingManager
import com.sylevel.billing.IBillingApplication
import com.sylevel.billing.IBillingKeyProvider
import com.sylevel.billing.IBillingProductPropertiesProvider
import com.sylevel.billing.IabProducts
import com.sylevel.feedback.utils.SyleVelFeedback
import java.io.File
import quanovex.biz.pushupcounter.base.AppProvider
import quanovex.biz.pushupcounter.settings.theme.ThemeManager
import quanovex.biz.pushupcounter.utils.SerializableNames

class PushUpCounterApp
    : MultiDexApplication(),
    IBillingKeyProvider,
    IBillingProductPropertiesProvider,
    IBillingApplication {

    private var iabKey: String? = null
    // Assigned in onCreate; reading it earlier throws because it is lateinit.
    lateinit var billingManager: BillingManager
        private set

    override fun onCreate() {
        super.onCreate()

        AppProvider.init(this)
        SyleVelFeedback.init(this)

        SyleVelAds.initialize(this)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // This object is passed for all three billing roles it implements.
        billingManager = BillingManager(this, this, this)
        lifecycle.addObserver(billingManager)

        ThemeManager.setAppTheme(this)

        // getExternalFilesDir can return null when external storage is unavailable; the folder is
        // then not created.
        val picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (picturesDir != null) {
            val appDir = File(picturesDir.absolutePath + "/PushUps_Camera")
            if (!appDir.exists()) {
                // mkdirs also creates missing parents; its result is not checked.
                appDir.mkdirs()
            }
        }
    }

    override fun provideBillingManager(): BillingManager {
        return billingManager
    }

    override fun provideIabPublicKey(): String {
        // Whitespace is stripped once and the result cached for later calls.
        if (iabKey == null) {
            iabKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY".replace("\\s".toRegex(), "")
        }
        return iabKey!!
    }

    override fun provideProductIcon(productId: String): Int {
        // Every product id gets the same icon.
        return R.drawable.ic_remove_ads24dp
    }

    override fun provideProductProperties(): IabProducts {
        return SerializableNames.IAB_PRODUCTS
    }

    override fun supportSubscriptions(): Boolean {
        return true
    }
}
