/*
 * Typed getters and setters keyed by OscPrefKey names. Each getter falls back to the key's
 * defaultValue, and each setter writes with androidx edit, which applies asynchronously.
 */
package net.ip12345.whalevpn.preference.accessor

import android.content.SharedPreferences
import androidx.core.content.edit
import net.ip12345.whalevpn.preference.OscPrefKey

/**
 * The default is cast to the accessor's type, so a mismatched pair such as
 * getIntPrefValue(ROOT_STATE) throws ClassCastException.
 */
fun getBooleanPrefValue(key: OscPrefKey, prefs: SharedPreferences): Boolean =
    prefs.getBoolean(key.name, key.defaultValue as Boolean)

fun getIntPrefValue(key: OscPrefKey, prefs: SharedPreferences): Int =
    prefs.getInt(key.name, key.defaultValue as Int)

/**
 * The elvis turns a null from getString into empty text.
 */
fun getStringPrefValue(key: OscPrefKey, prefs: SharedPreferences): String =
    prefs.getString(key.name, key.defaultValue as String) ?: ""

fun setBooleanPrefValue(value: Boolean, key: OscPrefKey, prefs: SharedPreferences) =
    prefs.edit { putBoolean(key.name, value) }

fun setIntPrefValue(value: Int, key: OscPrefKey, prefs: SharedPreferences) =
    prefs.edit { putInt(key.name, value) }

fun setStringPrefValue(value: String, key: OscPrefKey, prefs: SharedPreferences) =
    prefs.edit { putString(key.name, value) }

/**
 * Gives the reconnection back its full number of tries.
 */
fun resetReconnectionLife(prefs: SharedPreferences) =
    setIntPrefValue(getIntPrefValue(OscPrefKey.RECONNECTION_COUNT, prefs), OscPrefKey.RECONNECTION_LIFE, prefs)
