/*
 * Runs a login screen that fills the form from saved "login_prefs" values, posts the entered
 * username and password as a URL-encoded form to the login endpoint, and on a 200 status stores
 * the remember flags, login token and user data. It then uses the token to fetch an account list
 * and picks the first usable proxy account, or falls back to the login credentials. That account
 * is written to preferences and handed to ConnectionActivity before this screen finishes. Network
 * and JSON work runs in a coroutine scope tied to the activity, which onDestroy cancels. The
 * register screen returns a username and password through an activity-result launcher that
 * prefills the form.
 */
package net.ip12345.whalevpn.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.animation.ScaleAnimation
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lt.common.CipherHelper
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityLoginBinding
import net.ip12345.whalevpn.databinding.DialogErrorBinding

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var prefs: SharedPreferences
    private lateinit var registerLauncher: ActivityResultLauncher<Intent>
    /**
     * Main-thread scope whose SupervisorJob stops one failed child coroutine from cancelling the
     * scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Percent-encodes one form key or value as UTF-8, with spaces becoming '+', e.g. "a b&c"
     * becomes "a+b%26c".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Blocking POST that returns the whole response body as text, so it must run off the main
     * thread, as performLogin does with Dispatchers.IO. Connecting and reading each time out after
     * 10 seconds, and I/O errors propagate to the caller.
     */
    fun postForm(url: String, params: Map<String, String>): String {
        // Pairs are joined in map order, e.g. {username=a, password=b c} gives
        // "username=a&password=b+c".
        val body = params.entries.joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        // The body is written and the stream closed before responseCode is read, which is what
        // sends the request and waits for the reply.
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body) }
        // Error responses still carry a body worth reading
        val stream: InputStream = if (connection.responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        return BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.versionText.text = "版本号：${AppConfig.APP_VERSION}"

        prefs = getSharedPreferences("login_prefs", MODE_PRIVATE)

        // Registered in onCreate, since result launchers must be registered before the activity
        // starts. A RESULT_OK result prefills the fields and ticks remember-account when a
        // username came back, while blank extras leave the fields unchanged.
        registerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val username = result.data?.getStringExtra("username") ?: ""
                val password = result.data?.getStringExtra("password") ?: ""
                if (username.isNotBlank()) {
                    binding.usernameInput.setText(username)
                    binding.rememberAccountCheck.isChecked = true
                }
                if (password.isNotBlank()) {
                    binding.passwordInput.setText(password)
                }
            }
        }

        // Each setup call below reads binding, and loadSavedCredentials also reads prefs, so both
        // must be assigned before these calls.
        loadSavedCredentials()
        setupLoginButton()
        setupRegisterButton()
        setupPasswordToggle()
        setupPrivacyPolicy()
    }

    private fun setupPrivacyPolicy() {
        binding.tvPrivacyPolicy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.PRIVACY_POLICY_URL))
            startActivity(intent)
        }
    }

    /**
     * Each field is filled only when its remember flag is set, and the password saved encrypted by
     * performLogin is decrypted here. When nothing is saved, both flags default to false and both
     * fields stay empty.
     */
    private fun loadSavedCredentials() {
        val savedUsername = prefs.getString("username", "")
        val savedPassword = prefs.getString("password", "")
        val rememberAccount = prefs.getBoolean("remember_account", false)
        val rememberPassword = prefs.getBoolean("remember_password", false)

        binding.rememberAccountCheck.isChecked = rememberAccount
        binding.rememberPasswordCheck.isChecked = rememberPassword

        if (rememberAccount) {
            binding.usernameInput.setText(savedUsername)
        }
        if (rememberPassword) {
            binding.passwordInput.setText(CipherHelper.Instance().decrypt(savedPassword))
        }
    }

    private fun setupLoginButton() {
        binding.loginButton.setOnClickListener {
            // Inputs are trimmed, so whitespace-only entries count as empty and surrounding spaces
            // are never sent.
            val username = binding.usernameInput.text.toString().trim()
            val password = binding.passwordInput.text.toString().trim()

            if (username.isEmpty() || password.isEmpty()) {
                // An empty username or password stops here with an error dialog and no network
                // request.
                showErrorDialog("\u7490\ufe40\u5f7f\u7035\u55d9\u721c\u6d93\u5d88\u5158\u6d93\u8679\u2516")
                return@setOnClickListener
            }
            performLogin(username, password)
        }
    }

    private fun setupRegisterButton() {
        binding.registerButton.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            registerLauncher.launch(intent)
        }
    }

    private fun setupPasswordToggle() {
        // Visibility state is a local captured by the click lambda, so it starts hidden whenever
        // the activity is created.
        var isPasswordVisible = false
        binding.btnTogglePassword.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                binding.passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.btnTogglePassword.setImageResource(R.drawable.ic_visibility_off)
            } else {
                binding.passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.btnTogglePassword.setImageResource(R.drawable.ic_visibility)
            }
            // Changing inputType moves the cursor, so it is put back at the end of the text, or at
            // 0 when the text is null.
            binding.passwordInput.setSelection(binding.passwordInput.text?.length ?: 0)
        }
    }

    /**
     * Builds a new dialog from the custom layout on each call, and its button only dismisses it.
     */
    private fun showErrorDialog(message: String) {
        val dialogBinding = DialogErrorBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialogBinding.dialogMessage.text = message
        dialogBinding.dialogButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Disables the button and pulses it (scale 1.0 to 1.025 around the centre, 500 ms each way,
     * repeating) while the request runs. The finally block re-enables the button on every outcome,
     * but only the failure paths restore its label, because success finishes the activity.
     */
    private fun performLogin(user: String, pass: String) {
        binding.loginButton.isEnabled = false
        binding.loginButton.text = "登录中..."

        val scaleAnim = ScaleAnimation(
            1f, 1.025f, 1f, 1.025f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 500
            repeatMode = ScaleAnimation.REVERSE
            repeatCount = ScaleAnimation.INFINITE
        }
        binding.loginButton.startAnimation(scaleAnim)

        scope.launch {
            try {
                val text = withContext(Dispatchers.IO) {
                    postForm(
                        AppConfig.LOGIN_API_URL,
                        mapOf(
                            "username" to user,
                            "password" to pass
                        )
                    )
                }
                val json = Gson().fromJson(text, JsonObject::class.java)
                // The status comes from "code", or from "status" when "code" is absent, and is 0
                // when both are missing. For example, {"status":200} succeeds, while {} takes the
                // error branch.
                val success = (json.get("code") ?: json.get("status"))?.asInt ?: 0
                // The message prefers "message", then "info", then a built-in text, and it is
                // shown only when the status is not 200.
                val msg = json.get("message")?.asString ?: json.get("info")?.asString
                    ?: "\u9427\u8bf2\u7d8d\u6fb6\u8fab\u89e6"

                if (success == 200) {
                    val rememberAccount = binding.rememberAccountCheck.isChecked
                    val rememberPassword = binding.rememberPasswordCheck.isChecked

                    // Remember flags are saved as ticked at success, and an unticked box removes
                    // the stored username or password so that field starts empty next time.
                    prefs.edit().apply {
                        putBoolean("remember_account", rememberAccount)
                        putBoolean("remember_password", rememberPassword)
                        if (rememberAccount) {
                            putString("username", user)
                        } else {
                            remove("username")
                        }
                        if (rememberPassword) {
                            putString("password", CipherHelper.Instance().encrypt(pass))
                        } else {
                            remove("password")
                        }
                        apply()
                    }

                    // The raw "data" object is kept under "login_info", and its token and username
                    // feed the session keys below.
                    val data = json.getAsJsonObject("data")

                    // The token defaults to an empty string, and the server-reported username
                    // falls back to the entered one.
                    prefs.edit().apply {
                        putString("login_info", data.toString())
                        val loginToken = data.get("token")?.asString ?: ""
                        putString("login_token", loginToken)
                        val loginUsername = data.get("username")?.asString ?: user
                        putString("login_user", loginUsername)
                        apply()
                    }

                    // An empty token makes loadFirstAvailableAccount return null at once, which
                    // leads to the fallback account below.
                    val loginToken = data.get("token")?.asString ?: ""

                    val autoAccount = withContext(Dispatchers.IO) {
                        loadFirstAvailableAccount(loginToken, user, pass)
                    }

                    // The fallback is used when the lookup returns null. It reuses the stored
                    // "type" (default "3") and the login password, with an empty expiry and zero
                    // devices.
                    val target = autoAccount ?: AutoAccount(
                        type = prefs.getString("type", "3") ?: "3",
                        account = data.get("username")?.asString ?: user,
                        password = pass,
                        expireAt = "",
                        deviceCount = 0
                    )

                    // The next screen is started before finish, so back navigation does not land
                    // on login.
                    openConnectionPage(target)
                    finish()
                } else {
                    binding.loginButton.clearAnimation()
                    binding.loginButton.text = "登录"
                    showErrorDialog(msg)
                }
            } catch (e: Exception) {
                // Network errors, unparsable JSON and missing fields end here, restoring the label
                // and showing the exception class and message.
                binding.loginButton.clearAnimation()
                binding.loginButton.text = "登录"
                showErrorDialog("\u7f03\u6220\u7cb6\u95bf\u6b12\ue1e4: ${e.javaClass.simpleName}: ${e.message}")
            } finally {
                binding.loginButton.isEnabled = true
            }
        }
    }

    /**
     * Runs blocking I/O and is called on Dispatchers.IO. It returns null for an empty token, a
     * non-200 status, a missing "data" object or any exception. Otherwise it returns the first
     * entry with a non-empty account and password, or else an account built from the login
     * credentials.
     */
    fun loadFirstAvailableAccount(
        token: String,
        loginUser: String,
        loginPass: String
    ): AutoAccount? {
        if (token.isEmpty()) return null
        return try {
            // The token is URL-encoded so characters such as '&' or '=' stay inside the query
            // value.
            val url = "${AppConfig.ACCOUNTS_API_URL}?token=${encode(token)}"
            val text = URL(url).readText(Charsets.UTF_8)
            val json = Gson().fromJson(text, JsonObject::class.java)
            val status = (json.get("code") ?: json.get("status"))?.asInt ?: 0
            if (status != 200) return null

            val data = json.getAsJsonObject("data") ?: return null
            // The plan is read only when sk5_plan is a JSON object; when it is absent or null,
            // deviceCount stays 0 and planExpire stays empty.
            val plan = data.get("sk5_plan")?.takeIf { it.isJsonObject }?.asJsonObject
            val deviceCount = plan?.get("device_count")?.takeUnless { it.isJsonNull }?.asInt ?: 0
            val planExpire = plan?.get("expire_at")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val accounts = data.getAsJsonArray("accounts") ?: JsonArray()

            // First entry with both account and password wins
            for (element in accounts) {
                val item = element.asJsonObject
                val accountName = item.get("account")?.asString ?: ""
                val password = item.get("password")?.asString ?: ""
                if (accountName.isNotEmpty() && password.isNotEmpty()) {
                    // A missing type defaults to 3, the same value the stored "type" defaults to.
                    val typeValue = item.get("type")?.asInt ?: 3
                    // The account's own expire_at wins when non-blank; a blank value, e.g. "",
                    // falls back to the plan's expire_at.
                    val accountExpire = item.get("expire_at")?.asString ?: ""
                    return AutoAccount(
                        type = typeValue.toString(),
                        account = accountName,
                        password = password,
                        expireAt = if (accountExpire.isNotBlank()) accountExpire else planExpire,
                        deviceCount = deviceCount
                    )
                }
            }

            // Reached when no entry qualifies, including when the accounts array is empty or
            // absent: the login credentials are used with the plan's expiry and device count.
            AutoAccount(
                type = prefs.getString("type", "3") ?: "3",
                account = loginUser,
                password = loginPass,
                expireAt = planExpire,
                deviceCount = deviceCount
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Saves the chosen account as the current session and then starts ConnectionActivity.
     * "user_info" holds a JSON map like {"conn_max":"-","end_time":expireAt}, and the device count
     * goes only to preferences, not to the intent.
     */
    private fun openConnectionPage(account: AutoAccount) {
        prefs.edit().apply {
            putString(
                "user_info", Gson().toJson(
                    mapOf(
                        "conn_max" to "-",
                        "end_time" to account.expireAt
                    )
                )
            )
            putString("current_user", account.account)
            putString("current_pass", account.password)
            putString("current_expire_at", account.expireAt)
            putInt("current_device_count", account.deviceCount)
            // This stored type becomes the default that both fallback AutoAccount constructions
            // read on a later login.
            putString("type", account.type)
            apply()
        }

        val intent = Intent(this, ConnectionActivity::class.java).apply {
            putExtra(ConnectionActivity.EXTRA_TYPE, account.type)
            putExtra(ConnectionActivity.EXTRA_ACCOUNT, account.account)
            putExtra(ConnectionActivity.EXTRA_PASSWORD, account.password)
            putExtra(ConnectionActivity.EXTRA_EXPIRE_AT, account.expireAt)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope cancels coroutines started by performLogin so they do not continue
        // after the activity is gone.
        scope.cancel()
    }

    /**
     * Carries one proxy account from the lookup to openConnectionPage. type is held as a string,
     * the form in which it is stored and passed as an extra, and expireAt may be empty.
     */
    data class AutoAccount(
        val type: String,
        val account: String,
        val password: String,
        val expireAt: String,
        val deviceCount: Int
    )
}
