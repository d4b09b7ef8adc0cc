package net.ip12345.whalevpn.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Saves the certificate the launching intent carries (text extra CERT, file name FILENAME) in the
 * app's files and shows where it went.
 */
class SaveCertFragment(private val launch: Intent) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val cert = launch.getStringExtra("CERT")
        val message = if (cert.isNullOrBlank()) {
            "没有可保存的证书"
        } else {
            val file = File(context.getExternalFilesDir(null) ?: context.filesDir, launch.getStringExtra("FILENAME") ?: "ca.crt")
            file.writeText(cert)
            "证书已保存：" + file.absolutePath
        }
        return TextView(context).apply { text = message; setPadding(48, 48, 48, 48) }
    }
}
