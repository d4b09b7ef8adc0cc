/*
 * CONNECT puts the service in the foreground and starts a coroutine that loops: SOCKS5 handshake,
 * mark the session up, poll the heartbeat API until that fails, mark it down, then wait and retry
 * while RECONNECTION_LIFE lasts. DISCONNECT cancels that coroutine, closes the socket, marks the
 * state down and posts the session close before stopping. Each CONNECT replaces session and
 * sessionJob; closing the socket is what unblocks a running handshake or ends the heartbeat loop.
 */
package net.ip12345.whalevpn.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.ip12345.whalevpn.AppConfig
import net.ip12345.whalevpn.preference.OscPrefKey
import net.ip12345.whalevpn.preference.accessor.getBooleanPrefValue
import net.ip12345.whalevpn.preference.accessor.getIntPrefValue
import net.ip12345.whalevpn.preference.accessor.setBooleanPrefValue
import net.ip12345.whalevpn.preference.accessor.setIntPrefValue
import net.ip12345.whalevpn.preference.accessor.setStringPrefValue

/**
 * Intent actions read by onStartCommand; any other action, or a null intent, does nothing.
 */
const val ACTION_VPN_CONNECT = "net.ip12345.whalevpn.action.VPN_CONNECT"
const val ACTION_VPN_DISCONNECT = "net.ip12345.whalevpn.action.VPN_DISCONNECT"

/**
 * Holds the SOCKS5 session to the node the connection screen stored (HOME_HOSTNAME:SSL_PORT with
 * HOME_USERNAME / HOME_PASSWORD), reports it through ROOT_STATE and ERROR_MESSAGE, keeps it alive
 * with the heartbeat, which stores the exit IP, and reconnects as the RECONNECTION_* settings
 * say. The tunnel device itself belongs to the host.
 */
class Sk5VpnService : VpnService() {
    /**
     * IO because every child does blocking socket or HTTP work; SupervisorJob keeps one child's
     * failure from cancelling the rest.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private lateinit var prefs: SharedPreferences
    /**
     * The latest socket, written by the run coroutine and closed from the command handlers and
     * onDestroy.
     */
    private var session: Socket? = null
    private var sessionJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_VPN_CONNECT -> {
                startForeground(1, notification())
                sessionJob?.cancel()
                // Closing the old socket makes a blocked handshake read fail at once instead of
                // waiting out its timeout.
                closeSession()
                sessionJob = scope.launch { run(startId) }
            }
            ACTION_VPN_DISCONNECT -> {
                sessionJob?.cancel()
                // The ids are captured here and the close request goes out later on IO; a failure
                // there is ignored and the service still stops.
                val sessionId = prefs.getString("sk5_session_id", "").orEmpty()
                val clientId = prefs.getString("sk5_client_id", "").orEmpty()
                closeSession()
                reportDown()
                scope.launch {
                    runCatching { post(AppConfig.SK5_SESSION_CLOSE_API_URL, sessionId, clientId) }
                    // stopSelf(startId) does nothing if a newer start has arrived since, so a
                    // quick CONNECT after this keeps the service alive.
                    stopSelf(startId)
                }
                // Leaves the foreground now, before the close request completes.
                stopForeground(true)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        closeSession()
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel("sk5", "VPN", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, "sk5")
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        return builder.setContentTitle("VPN").setContentText("已连接")
            .setSmallIcon(android.R.drawable.ic_lock_lock).build()
    }

    /**
     * Writes ROOT_STATE false only over true: an unset state, as on a fresh install, then reads as
     * the stored false of any later run, and no second change reaches the screen's listener.
     */
    private fun reportDown() {
        if (getBooleanPrefValue(OscPrefKey.ROOT_STATE, prefs)) setBooleanPrefValue(false, OscPrefKey.ROOT_STATE, prefs)
    }

    /**
     * Connects and keeps the session; after a failure, retries while the reconnection allows.
     * A session cancelled by a newer CONNECT or by DISCONNECT ends quietly.
     */
    private suspend fun run(startId: Int) {
        while (true) {
            val socket = Socket()
            session = socket
            // Either heartbeat's return value or the exception's message becomes the stored error,
            // e.g. NullPointerException when the message is null.
            val error = try {
                open(socket)
                setStringPrefValue("", OscPrefKey.ERROR_MESSAGE, prefs)
                setBooleanPrefValue(true, OscPrefKey.ROOT_STATE, prefs)
                heartbeat(socket)
            } catch (e: Exception) {
                // Cancellation also lands here, since CancellationException is an Exception; the
                // ensureActive below rethrows it.
                e.message ?: e.javaClass.simpleName
            }
            runCatching { socket.close() }
            // A cancelled session stops here, so a replaced or disconnected session writes no
            // error and no state change.
            currentCoroutineContext().ensureActive()
            setStringPrefValue(error, OscPrefKey.ERROR_MESSAGE, prefs)
            reportDown()
            val life = getIntPrefValue(OscPrefKey.RECONNECTION_LIFE, prefs)
            // E.g. with RECONNECTION_LIFE 3 and an interval of 10, three retries follow at 10 s
            // gaps and the fourth failure stops the service.
            if (!getBooleanPrefValue(OscPrefKey.RECONNECTION_ENABLED, prefs) || life <= 0) {
                stopSelf(startId)
                return
            }
            setIntPrefValue(life - 1, OscPrefKey.RECONNECTION_LIFE, prefs)
            delay(getIntPrefValue(OscPrefKey.RECONNECTION_INTERVAL, prefs) * 1000L)
        }
    }

    /**
     * SOCKS5 (RFC 1928) greeting with user/password authentication (RFC 1929).
     */
    private fun open(socket: Socket) {
        val host = prefs.getString("HOME_HOSTNAME", "").orEmpty()
        // A missing or non-numeric port becomes 0.
        val port = prefs.getString("SSL_PORT", "").orEmpty().toIntOrNull() ?: 0
        val user = prefs.getString("HOME_USERNAME", "").orEmpty().toByteArray()
        val pass = prefs.getString("HOME_PASSWORD", "").orEmpty().toByteArray()
        setIntPrefValue(1, OscPrefKey.CONNECTION_STEP, prefs)
        socket.connect(InetSocketAddress(host, port), 10000)
        // The 10 s read limit covers only the handshake; it is set back to 0, meaning no limit,
        // once authentication succeeds.
        socket.soTimeout = 10000
        val out = socket.getOutputStream()
        val input = DataInputStream(socket.getInputStream())
        // Version 5, one method offered, method 2 (username/password); the reply must echo version
        // 5 and choose method 2.
        out.write(byteArrayOf(5, 1, 2))
        val method = ByteArray(2).also { input.readFully(it) }
        if (method[0].toInt() != 5 || method[1].toInt() != 2) throw IllegalStateException("线路不支持认证")
        setIntPrefValue(7, OscPrefKey.CONNECTION_STEP, prefs)
        // Subnegotiation version 1, then the user and the password, each preceded by its byte
        // length; a status byte of 0 in the reply means success.
        out.write(byteArrayOf(1, user.size.toByte()) + user + byteArrayOf(pass.size.toByte()) + pass)
        val auth = ByteArray(2).also { input.readFully(it) }
        if (auth[1].toInt() != 0) throw IllegalStateException("线路认证失败")
        socket.soTimeout = 0
        setIntPrefValue(12, OscPrefKey.CONNECTION_STEP, prefs)
    }

    /**
     * Sends the heartbeat every sk5_heartbeat_interval seconds and stores the exit it reports;
     * returns the reason when the session ends.
     */
    private suspend fun heartbeat(socket: Socket): String {
        val sessionId = prefs.getString("sk5_session_id", "").orEmpty()
        val clientId = prefs.getString("sk5_client_id", "").orEmpty()
        while (currentCoroutineContext().isActive) {
            // A body that isn't a JSON object throws, and run stores that as the error.
            val json = Gson().fromJson(post(AppConfig.SK5_HEARTBEAT_API_URL, sessionId, clientId), JsonObject::class.java)
            // A missing code counts as 0, so anything but 200 ends the session with the server's
            // message or the default.
            if ((json.get("code")?.asInt ?: 0) != 200) {
                return json.get("message")?.asString ?: "会话已失效"
            }
            val data = json.getAsJsonObject("data")
            // Missing or JSON-null fields are stored as empty, and an empty exit IP sets the
            // status to missing.
            val ip = data?.get("exit_ip")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
            prefs.edit {
                putString("sk5_exit_ip", ip)
                putString("sk5_exit_location", data?.get("exit_location")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
                putString("sk5_exit_status", if (ip.isEmpty()) "missing" else "ok")
            }
            // The interval is in seconds, default 15; a socket closed by closeSession is noticed
            // only after this wait, up to one interval late.
            delay(prefs.getInt("sk5_heartbeat_interval", 15) * 1000L)
            if (socket.isClosed) return "连接已断开"
        }
        return ""
    }

    private fun post(url: String, sessionId: String, clientId: String): String {
        val body = "session_id=${URLEncoder.encode(sessionId, "UTF-8")}&client_id=${URLEncoder.encode(clientId, "UTF-8")}"
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 10000
            readTimeout = 10000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // A status of 400 or above is read from the error stream so that its body can still be
        // parsed.
        return (if (connection.responseCode >= 400) connection.errorStream else connection.inputStream)
            .bufferedReader().use { it.readText() }
    }

    private fun closeSession() {
        runCatching { session?.close() }
        session = null
    }
}
