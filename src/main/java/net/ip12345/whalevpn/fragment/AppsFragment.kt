/*
 * Lists every installed package name alphabetically with a check box, ticks those saved in
 * ALLOWED_APPS, and rewrites that set after each tap.
 */
package net.ip12345.whalevpn.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * The apps allowed through the VPN: the device's apps, checked ones kept in ALLOWED_APPS.
 */
class AppsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Sorted so list positions stay fixed; position i in the list is packages[i].
        val packages = context.packageManager.getInstalledApplications(0).map { it.packageName }.sorted()
        val list = ListView(context)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, packages)
        val allowed = prefs.getStringSet("ALLOWED_APPS", emptySet()).orEmpty()
        // Saved names that are no longer installed are simply not shown.
        packages.forEachIndexed { i, name -> list.setItemChecked(i, name in allowed) }
        list.setOnItemClickListener { _, _, _, _ ->
            val checked = packages.filterIndexed { i, _ -> list.isItemChecked(i) }.toSet()
            prefs.edit { putStringSet("ALLOWED_APPS", checked) }
        }
        return list
    }
}
