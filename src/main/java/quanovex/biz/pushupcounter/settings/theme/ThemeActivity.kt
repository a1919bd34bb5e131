/*
 * Lists the app themes as radio buttons; a pick is stored and applied at once by ThemeManager,
 * and the list is redrawn so the check follows the stored theme.
 */
package quanovex.biz.pushupcounter.settings.theme

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.base.BaseActivity

/**
 * Builds its adapter afresh on each creation from every theme value, so the rows follow the enum's
 * declaration order.
 */
class ThemeActivity : BaseActivity() {

    companion object {
        /**
         * JvmStatic lets Java callers write ThemeActivity.start(context) without going through the
         * companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ThemeActivity::class.java))
        }
    }

    /**
     * Suppresses the lint warning against the full notifyDataSetChanged used by the theme
     * listener.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_theme)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.settings_theme_title)

        val themeRecyclerAdapter = ThemeRecyclerAdapter(this, ThemeManager.Theme.values())
        themeRecyclerAdapter.onThemeSelectedListener = object : ThemeRecyclerAdapter.OnThemeSelectedListener {
            override fun onThemeSelected(theme: ThemeManager.Theme) {
                // The theme is stored and applied before the list is redrawn; the full rebind
                // covers both the newly picked row and the one that was checked before.
                ThemeManager.setAppTheme(this@ThemeActivity, theme)
                themeRecyclerAdapter.notifyDataSetChanged()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ThemeActivity)
            adapter = themeRecyclerAdapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this activity instead of navigating to a parent screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
