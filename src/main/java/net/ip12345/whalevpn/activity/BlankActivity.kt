/*
 * Hosts a single fragment picked by the integer extra "TYPE": 0 shows profiles, 1 shows allowed
 * apps, and 2 shows certificate saving built from the launching intent.
 */
package net.ip12345.whalevpn.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import net.ip12345.whalevpn.R
import net.ip12345.whalevpn.databinding.ActivityBlankBinding
import net.ip12345.whalevpn.fragment.AppsFragment
import net.ip12345.whalevpn.fragment.ProfilesFragment
import net.ip12345.whalevpn.fragment.SaveCertFragment

class BlankActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent with no extras throws here. A bundle without TYPE reads 0 and shows profiles,
        // and any other value throws NotImplementedError.
        val f: Fragment = when (intent.extras!!.getInt("TYPE")) {
            0 -> ProfilesFragment().also { title = "Profiles" }
            1 -> AppsFragment().also { title = "Allowed Apps" }
            2 -> SaveCertFragment(intent)
            else -> throw NotImplementedError(intent.toString())
        }

        val binding = ActivityBlankBinding.inflate(layoutInflater)
        binding.root.fitsSystemWindows = true
        setContentView(binding.root)

        // This runs after setContentView so that the R.id.blank container already exists.
        supportFragmentManager.beginTransaction().replace(R.id.blank, f).commit()
    }

}
