/*
 * Shows the settings screen with a toolbar and a SettingFragment added under TAG into
 * setting_fragment. The fragment is added only if none is present, and the settings view is
 * reported to analytics.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.SettingFragment
import jp.co.valvilio.magazine.util.MagazineAnalytics

class SettingActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setupToolbar()
        setToolbarTitle(getString(R.string.setting), true)
        // This runs on every onCreate, so a recreated activity reports the settings view again.
        applySettings()
        if (supportFragmentManager.findFragmentByTag(TAG) as SettingFragment? == null) {
            val fragment = SettingFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.setting_fragment, fragment, TAG)
                    .commit()
        }
    }

    private fun applySettings() {
        MagazineAnalytics.trackSettingView()
    }

    companion object {
        private const val TAG = "SettingActivity"
    }
}
