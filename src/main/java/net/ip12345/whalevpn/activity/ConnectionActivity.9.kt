package net.ip12345.whalevpn.activity

import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityConnectionBinding
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class ConnectionActivity : AppCompatActivity() {
    private lateinit var binding: ActivityConnectionBinding
    private lateinit var prefs: SharedPreferences
    private var isConnected = false
    private var selectedAreaAddress: String? = null
    private var selectedAreaPort: String? = null
    private var selectedNodeId = 0
    private var realNamePromptShowing = false

    /**
     * Matches on substrings of the server text, including a bare "429".
     */
    private fun isDeviceBusyMessage(message: String): Boolean {
        return message.contains("占线") ||
            message.contains("90秒") ||
            message.contains("设备数") ||
            message.contains("可用设备") ||
            message.contains("429")
    }

    private fun isRealNameMessage(message: String): Boolean {
        return message.contains("实名") ||
            message.contains("实名认证") ||
            message.contains("real", true)
    }

    private fun showRealNamePrompt() {
        // Prevents stacking dialogs and showing one on a finishing or destroyed activity.
        if (realNamePromptShowing || isFinishing || isDestroyed) return
        // Cleared only by the dismiss listener, so the next prompt can appear after this one
        // closes.
        realNamePromptShowing = true
        AlertDialog.Builder(this)
            .setTitle("实名认证提示")
            .setMessage("政策原因需实名才可使用，您还未实名，请先完成实名认证。")
            .setPositiveButton("确定", null)
            .setOnDismissListener { realNamePromptShowing = false }
            .show()
    }

    private fun normalizeAuthMessage(message: String): String {
        return message
            .replace("请先购买SK5套餐", "请先购买套餐")
            .replace("请购买SK5套餐", "请购买套餐")
    }

    private fun formatAuthFailureText(message: String): String {
        val displayMessage = if (message.contains("请先购买套餐") || message.contains("请购买套餐")) {
            "连接失败：请先购买套餐"
        } else {
            "\u7481\u3088\u7609\u6fb6\u8fab\u89e6\u951b?message"
        }
        return displayMessage
    }

    // Requests node credentials; the returned packet is AES-GCM encrypted with a key
    // wrapped to a freshly generated RSA public key.
    private fun requestSk5Credential(): Sk5Credential {
        val token = prefs.getString("login_token", "").orEmpty()
        // Fails before any key generation or network work when no login token is stored.
        if (token.isBlank()) throw IllegalStateException("登录token为空")
        if (selectedNodeId <= 0) throw IllegalStateException("线路ID为空")
        // A fresh RSA key pair per request means only this call can unwrap the returned AES key.
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKeyPem = exportPublicKeyPem(keyPair.public.encoded)
        val clientId = getOrCreateSk5ClientId()
        val body = listOf(
            "token" to token,
            "node_id" to selectedNodeId.toString(),
            "client_id" to clientId,
            "client_mac" to "",
            "client_device_id" to clientId,
            "client_platform" to "android",
            "client_app_version" to "2026.1.193",
            "client_os_version" to "Android ${Build.VERSION.RELEASE}",
            "client_public_key" to publicKeyPem
        ).joinToString("&") { "${URLEncoder.encode(it.first, "UTF-8")}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val connection = (URL(AppConfig.SK5_SERVER_API_URL).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 12000
            readTimeout = 12000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            setRequestProperty("Accept", "application/json")
        }
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        // Error responses are read from errorStream so the server's JSON message can still be
        // surfaced.
        val responseText = if (connection.responseCode >= 400) {
            connection.errorStream
        } else {
            connection.inputStream
        }?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        val root = Gson().fromJson(responseText, JsonObject::class.java)
        // A missing code counts as 0, so only an explicit 200 continues.
        if ((root.get("code")?.asInt ?: 0) != 200) {
            throw IllegalStateException(root.get("message")?.asString ?: "连接账号获取失败")
        }
        val data = root.getAsJsonObject("data") ?: throw IllegalStateException("连接账号返回格式错误")
        val packet = data.getAsJsonObject("packet") ?: throw IllegalStateException("连接数据为空")
        val encryptedKey = Base64.decode(packet.get("encrypted_key").asString, Base64.DEFAULT)
        val nonce = Base64.decode(packet.get("nonce").asString, Base64.DEFAULT)
        val tag = Base64.decode(packet.get("tag").asString, Base64.DEFAULT)
        val ciphertext = Base64.decode(packet.get("ciphertext").asString, Base64.DEFAULT)
        // OAEP with SHA-1 must match the padding used to wrap the key, or unwrapping throws.
        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding").apply {
            init(Cipher.DECRYPT_MODE, keyPair.private)
        }
        val aesKey = rsa.doFinal(encryptedKey)
        // The JCE GCM cipher expects the tag appended after the ciphertext, so the separately sent
        // tag is joined back on.
        val aesInput = ciphertext + tag
        val aes = Cipher.getInstance("AES/GCM/NoPadding").apply {
            // A 128-bit tag length means the decoded tag must be 16 bytes, or doFinal fails
            // authentication.
            init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, nonce))
        }
        val plain = aes.doFinal(aesInput).toString(Charsets.UTF_8)
        val payload = Gson().fromJson(plain, JsonObject::class.java)
        val node = payload.getAsJsonObject("node") ?: throw IllegalStateException("线路数据为空")
        val userPlan = payload.get("user_plan")?.takeIf { it.isJsonObject }?.asJsonObject
        val expireAt = userPlan?.get("expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val planExpireAt = data.get("plan_expire_at")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        // The session id from the decrypted payload wins over the outer data; otherwise it is
        // empty.
        val sessionId = payload.get("session_id")?.asString
            ?: data.get("session_id")?.asString
            ?: ""
        // Host and port fall back to the selected area, and the port finally to 9125; heartbeat
        // defaults to 15.
        return Sk5Credential(
            sessionId,
            clientId,
            node.get("host")?.asString ?: selectedAreaAddress.orEmpty(),
            node.get("port")?.asInt ?: selectedAreaPort?.toIntOrNull() ?: 9125,
            node.get("username")?.asString.orEmpty(),
            node.get("password")?.asString.orEmpty(),
            payload.get("heartbeat_interval")?.asInt ?: data.get("heartbeat_interval")?.asInt ?: 15,
            if (expireAt.isNotBlank()) expireAt else planExpireAt
        )
    }

    private fun getOrCreateSk5ClientId(): String {
        // The install id is created once and persisted, so the client id stays stable across
        // launches, e.g. "android-" plus 32 hex characters.
        var installId = prefs.getString("sk5_install_id", "").orEmpty()
        if (installId.isBlank()) {
            installId = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString("sk5_install_id", installId).apply()
        }
        return "android-$installId"
    }

    private fun exportPublicKeyPem(encoded: ByteArray): String {
        val base64 = Base64.encodeToString(encoded, Base64.NO_WRAP)
        val sb = StringBuilder()
        sb.append("-----BEGIN PUBLIC KEY-----\n")
        // PEM bodies use 64-character lines; a 2048-bit key encodes to 294 bytes, which is 392
        // Base64 characters, so 6 full lines and one of 8.
        base64.chunked(64).forEach { sb.append(it).append('\n') }
        sb.append("-----END PUBLIC KEY-----\n")
        return sb.toString()
    }

    private fun updateConnectionUI() {
        binding.logoImage.clearAnimation()
        if (isConnected) {
            binding.btnConnect.text = "换IP"
            binding.btnConnect.setBackgroundResource(R.drawable.bg_connected_button_new)
            binding.tvConnectionStatus.text = "已连接"
            binding.tvConnectionStatus.setTextColor(getColor(R.color.connected))
            binding.statusDot.setBackgroundResource(R.drawable.bg_status_dot_connected)
            // Area selection is locked while connected.
            binding.layoutSelectArea.isClickable = false
            binding.layoutSelectArea.isEnabled = false
            binding.tvSelectedArea.setTextColor(getColor(R.color.disconnected))
        } else {
            resetConnectionUI()
        }
    }

}
