/*
 * Builds the register form in code and fetches a picture code as JSON, whose data holds a key and
 * a Base64 image; tapping the image fetches a new one. register checks the fields and posts them
 * with the key of the image last loaded. On a reply with code 200 it returns RESULT_OK carrying
 * the typed username and password; otherwise it shows the server's message and loads a fresh
 * picture. Network calls run on the IO dispatcher, inside coroutines of one Main-bound scope that
 * onDestroy cancels.
 */
package net.ip12345.whalevpn.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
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

/**
 * Registers an account with the picture code; on success hands username and password back to
 * the login screen.
 */
class RegisterActivity : AppCompatActivity() {
    /**
     * Main lets results touch views directly; SupervisorJob keeps one failed launch from
     * cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Key of the image now shown, empty until the first load succeeds; each reload replaces it, so
     * the typed code is always sent with the latest key.
     */
    private var captchaKey = ""
    lateinit var usernameInput: EditText
    lateinit var passwordInput: EditText
    lateinit var captchaInput: EditText
    lateinit var captchaImage: ImageView
    lateinit var registerButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "注册账号"
        usernameInput = EditText(this).apply { hint = "请输入账号" }
        passwordInput = EditText(this).apply {
            hint = "请输入密码"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        captchaInput = EditText(this).apply { hint = "请输入图形验证码" }
        captchaImage = ImageView(this).apply { setOnClickListener { loadCaptcha() } }
        registerButton = Button(this).apply { text = "注册"; setOnClickListener { register() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            listOf(usernameInput, passwordInput, captchaInput, captchaImage, registerButton).forEach { addView(it) }
        })
        loadCaptcha()
    }

    private fun loadCaptcha() {
        scope.launch {
            runCatching {
                // Only the fetch and the parse leave the main thread; the key and the bitmap are
                // set back on Main.
                val json = withContext(Dispatchers.IO) {
                    Gson().fromJson(URL(AppConfig.CAPTCHA_API_URL).readText(), JsonObject::class.java)
                }
                // A missing field or bad Base64 throws here and ends in the same failure toast as
                // a network error.
                val data = json.getAsJsonObject("data")
                captchaKey = data.get("key").asString
                val png = Base64.decode(data.get("image").asString, Base64.DEFAULT)
                captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.size))
            }.onFailure { Toast.makeText(this@RegisterActivity, "验证码获取失败", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun register() {
        val username = usernameInput.text.toString().trim()
        val password = passwordInput.text.toString()
        // The username is checked after trimming and the code with isBlank, so spaces alone count
        // as empty; the password is kept exactly as typed.
        if (username.isEmpty() || password.isEmpty() || captchaInput.text.isBlank()) {
            Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show()
            return
        }
        val form = mapOf("username" to username, "password" to password,
            "captcha" to captchaInput.text.toString().trim(), "captcha_key" to captchaKey)
        // Disabled until the reply comes, so a second tap can't send the form twice; both outcomes
        // enable it again.
        registerButton.isEnabled = false
        scope.launch {
            val json = runCatching {
                withContext(Dispatchers.IO) { Gson().fromJson(post(form), JsonObject::class.java) }
            }.getOrNull()
            registerButton.isEnabled = true
            // A failed request gives null and a missing code reads as 0, so only an explicit 200
            // counts as success.
            if (json != null && (json.get("code")?.asInt ?: 0) == 200) {
                Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK, Intent().putExtra("username", username).putExtra("password", password))
                finish()
            } else {
                Toast.makeText(this@RegisterActivity, json?.get("message")?.asString ?: "注册失败", Toast.LENGTH_SHORT).show()
                // After any failure a new picture and key replace the pair just sent.
                loadCaptcha()
            }
        }
    }

    /**
     * Values are URL-encoded and keys are written as they are, e.g. a password of a b&c goes out
     * as password=a+b%26c.
     */
    private fun post(form: Map<String, String>): String {
        val connection = URL(AppConfig.REGISTER_API_URL).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
            writer.write(form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" })
        }
        // A non-2xx reply is read from the error stream, so the server's message can still be
        // parsed and shown.
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        return stream.bufferedReader().use { it.readText() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
