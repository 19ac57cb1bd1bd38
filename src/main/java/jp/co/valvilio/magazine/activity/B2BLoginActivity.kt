/*
 * Collects an email and password and passes them to login from AbstractLoginActivity. A shared
 * text watcher re-evaluates the submit button after each edit in either field. Both the button and
 * the keyboard GO action lead to submitLogin, so a submit happens only while both fields are
 * non-empty.
 */
package jp.co.valvilio.magazine.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import jp.co.valvilio.magazine.R
import ui.attrs.ViewIds

/**
 * Login activity for B2B users.
 */
class B2BLoginActivity : AbstractLoginActivity() {
	private val viewCache: MutableMap<Int, View> = LinkedHashMap()

	/**
	 * One watcher instance is attached to both fields, and only onTextChanged acts.
	 */
	private val inputWatcher: TextWatcher = object : TextWatcher {
		override fun afterTextChanged(s: Editable?) {
		}

		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
		}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			updateSubmitButton()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_b2b_login)
		bindListeners()
	}

	private fun bindListeners() {
		val activity: Activity = this
		(getViewById(ViewIds.emailEdit) as EditText).addTextChangedListener(inputWatcher)
		(getViewById(ViewIds.passwordEdit) as EditText).addTextChangedListener(inputWatcher)
		(getViewById(ViewIds.passwordEdit) as EditText).setOnEditorActionListener(object : OnEditorActionListener {
			override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
				// GO submits only while the button is enabled. Returning true consumes every
				// editor action, including other action ids.
				if ((getViewById(ViewIds.loginButton) as Button).isEnabled && actionId == EditorInfo.IME_ACTION_GO) {
					submitLogin()
				}
				return true
			}
		})
		(getViewById(ViewIds.loginButton) as Button).setOnClickListener { onSubmitClicked(activity, it) }
		// Sets the state before any typing, so empty fields start with the button disabled.
		updateSubmitButton()
	}

	private fun updateSubmitButton() {
		var isEnabled = true
		// Lengths are checked before trimming, so an email of two spaces enables the button and is
		// then sent as an empty string.
		isEnabled = isEnabled && (getViewById(ViewIds.emailEdit) as EditText).text.toString().length != 0
		isEnabled = isEnabled && (getViewById(ViewIds.passwordEdit) as EditText).text.toString().length != 0
		(getViewById(ViewIds.loginButton) as Button).isEnabled = isEnabled
	}

	private fun onSubmitClicked(activity: Activity, view: View) {
		submitLogin()
	}

	private fun submitLogin() {
		// The email is trimmed; the password is sent exactly as typed.
		val email: String = (getViewById(ViewIds.emailEdit) as EditText).text.toString().trim()
		val password: String = (getViewById(ViewIds.passwordEdit) as EditText).text.toString()
		login(email, password)
	}

	/**
	 * Keeps found views in viewCache; a miss is looked up again on every call.
	 */
	fun getViewById(id: Int): View? {
		var view = viewCache[id]
		if (view == null) {
			view = findViewById<View>(id)
			if (view != null) {
				viewCache.put(id, view)
			}
		}

		return view
	}
}
