/*
 * Shows the login form and passes filled-in credentials to the login view model. Its published
 * result either opens the main screen or shows the error through the base class. A separate link
 * hands a password reset web address to whatever app views it.
 */
package co.garralia.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.garralia.android.R
import co.garralia.android.viewmodel.LoginViewModel
import co.garralia.android.viewmodel.LoginViewModel.LoginResponse
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity: BaseActivity() {

    private lateinit var loginViewModel: LoginViewModel

    private val loginObserver = object: Observer<LoginResponse> {
        override fun onChanged(r: LoginResponse) {
            if (r.success) {
                startMainActivity()
            } else {
                handleError(r.error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupViewModel()
        setupView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    private fun setupViewModel() {
        loginViewModel =
            ViewModelProviders.of(this)
                .get(LoginViewModel::class.java)
        // Observing with this activity as owner ties delivery to its lifecycle, so results reach
        // it only while it is active.
        loginViewModel.getLogin().observe(this, loginObserver)
    }

    private fun setupView() {
        buttonLogin.setOnClickListener {
            val email = editEmail.text.toString()
            val password = editPassword.text.toString()
            // If either field is empty, nothing is sent and no message is shown, so the button
            // does nothing until both hold text.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                loginViewModel.login(email, password)
            }
        }

        tvForgotPassword.setOnClickListener {
            startForgotPasswordIntent()
        }
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing takes the login screen off the back stack, so pressing back from the main
        // screen does not return here.
        finish()
    }

    private fun startForgotPasswordIntent() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://console.app.example/forgot-password")
        startActivity(intent)
    }
}
