/*
 * Builds every screen in a fixed order. doBeforeOnCreate runs before super.onCreate, then the
 * subclass layout is inflated and the toolbar bound. Next findViews binds views and initControls
 * fills them, so initControls can use anything findViews set.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jawab.soal.matematika.R

abstract class BaseActivity : AppCompatActivity() {
    var mToolbar: Toolbar? = null

    abstract val layoutId: Int

    @StringRes
    open val toolbarTitleResId: Int = 0

    open fun doBeforeOnCreate() {
    }

    open fun findViews() {
    }

    abstract fun initControls(b: Bundle?)

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        //如果设置了标题空间
        if (this.toolbarTitleResId != 0) {
            val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
            toolbarTitle?.setText(this.toolbarTitleResId)
        }
        // Back-arrow taps go through onBackPressed, so a subclass override of it handles them too.
        mToolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreate(b: Bundle?) {
        doBeforeOnCreate()
        super.onCreate(b)
        setContentView(layoutId)
        initToolbar()
        findViews()
        initControls(b)
    }
}
