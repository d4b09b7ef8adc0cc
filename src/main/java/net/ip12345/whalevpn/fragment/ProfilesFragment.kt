/*
 * Shows two read-only rows built from two preference stores: the current user from login_prefs and
 * host:port from the default preferences.
 */
package net.ip12345.whalevpn.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * The connection profile in use: the account and the line it connects to.
 */
class ProfilesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val login = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
        val vpn = PreferenceManager.getDefaultSharedPreferences(context)
        // Unset values show as empty text, e.g. with neither host nor port stored, the second row
        // ends in a lone colon.
        val rows = listOf(
            "账号：" + login.getString("current_user", "").orEmpty(),
            "线路：" + vpn.getString("HOME_HOSTNAME", "").orEmpty() + ":" + vpn.getString("SSL_PORT", "").orEmpty()
        )
        // The rows are read once, when the view is built, and are not refreshed afterward.
        return ListView(context).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows) }
    }
}
