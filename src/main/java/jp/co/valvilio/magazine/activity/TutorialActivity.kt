/*
 * Tutorial screen that pages through picture cards under a page indicator and leaves for the main
 * screen from a button. The pager adapter supplies the pages, and its count sizes the indicator
 * fragment. Each page change moves the indicator and sends a tracking event. Pressing the start
 * button records the first-login flag and then opens MainActivity.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import android.view.View

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.PageControlFragment
import jp.co.valvilio.magazine.fragment.PictureCardShowPagerAdapter
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.SharedPrefUtil

class TutorialActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViews(savedInstanceState)
    }

    private fun setupViews(savedInstanceState: Bundle?): Unit {
        // super.onCreate runs here rather than in onCreate. It must stay the first call, before
        // setContentView or any fragment transaction.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tutorial)

        val entry_pager = findViewById<ViewPager>(R.id.entry_pager)
        val start_using_app = findViewById<Button>(R.id.start_using_app)
        val adapter = PictureCardShowPagerAdapter(supportFragmentManager)
        val fragment = PageControlFragment.newInstance(adapter.count)

        entry_pager.adapter = adapter

        entry_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                fragment.setCurrentPage(position)
                // The tracked event joins the entry-screen id with the one-based page number, so
                // the first page reports 1.
                ReproHelper.trackEvent(ReproHelper.ScreenEvent.ENTRY_SCREEN.id + (position + 1))
            }
        })
        supportFragmentManager.beginTransaction()
                .add(R.id.new_entry_page_control, fragment)
                .commit()

        start_using_app.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openMain(view)
            }

            private fun openMain(view: View?) {
                setFirstLoginState()
                Navigator.getInstance().openActivity(this@TutorialActivity, MainActivity::class.java)
            }
        })
    }

    private fun setFirstLoginState() {
        SharedPrefUtil.BOOLEAN_KEY.FIRST_LOGIN_STATE.set(true)
    }
}
