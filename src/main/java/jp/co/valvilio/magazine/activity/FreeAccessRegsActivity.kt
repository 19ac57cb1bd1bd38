/*
 * A registration screen that takes a user id and password and passes them, with a BSSID read from
 * the launching intent, to loginWithBssId. The submit button is enabled only while both fields are
 * non-empty and the toggle is checked. The text watcher and the toggle listener both call
 * updateSubmitState, and onCreate calls it once so the first state is right. If the intent carries
 * no BSSID extra, tapping submit does nothing.
 */
package jp.co.valvilio.magazine.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.UiUtil
import ui.attrs.ViewIds

class FreeAccessRegsActivity : AbstractLoginActivity() {

    private val bssidExtraKey = "BSSID"

    /**
     * Both fields share this watcher, and it acts in onTextChanged, so the button state is checked
     * again after every edit.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSubmitState()
        }
    }

    /**
     * The button starts enabled and is switched off at the first failing check. For example, an
     * empty user id disables it without reading the password or the toggle.
     */
    private fun updateSubmitState() {
        val submitButton = findViewById<Button>(ViewIds.submitButton)!!
        // Enabled by default
        submitButton.isEnabled = true
        //Check User id
        val userId = findViewById<EditText>(ViewIds.userIdField)!!.text.toString()
        if (userId.isEmpty()) {
            submitButton.isEnabled = false
            return
        }
        //Check password
        val password = findViewById<EditText>(ViewIds.passwordField)!!.text.toString()
        if (password.isEmpty()) {
            submitButton.isEnabled = false
            return
        }
        val isChecked = findViewById<ToggleButton>(ViewIds.toggleButton)!!.isChecked
        if (!isChecked) {
            submitButton.isEnabled = false
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fa_register_activity)

        // Read once at creation; this is null when the extra is absent.
        val bss = intent.getStringExtra(bssidExtraKey)

        val userIdText = findViewById<EditText>(ViewIds.userIdField)!!
        userIdText.addTextChangedListener(textWatcher)
        val passwordText = findViewById<EditText>(ViewIds.passwordField)!!
        passwordText.addTextChangedListener(textWatcher)

        findViewById<Button>(ViewIds.submitButton)!!.setOnClickListener {
            // When bss is null the click is silently ignored.
            bss?.let { it1 -> registerDevice(it1) }
        }

        findViewById<ToggleButton>(ViewIds.toggleButton)!!.setOnCheckedChangeListener { _, _ ->
            updateSubmitState()
        }

        UiUtil.getInstance().setupExternalLink(this, R.id.fa_forget_id_password_link,
                R.string.forgot_id_password_title, R.string.forgot_id_password_url)

        // With empty fields at start, this leaves the button disabled until the user types and
        // checks the toggle.
        updateSubmitState()
    }

    /**
     * Field text is read at click time, so the current values are the ones sent.
     */
    private fun registerDevice(bssId: String) {
        val userId = findViewById<EditText>(ViewIds.userIdField)!!.text.toString()
        val pass = findViewById<EditText>(ViewIds.passwordField)!!.text.toString()

       loginWithBssId(userId, pass, bssId)
    }
}
