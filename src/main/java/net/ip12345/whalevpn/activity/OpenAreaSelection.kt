/*
 * Opens area selection through the activity's launcher, passing the selected type and the stored
 * current user.
 */
package net.ip12345.whalevpn.activity

internal fun ConnectionActivity.onAreasLoaded() {
    // Falls back to empty text when no user is stored.
    val currentUser = prefs.getString("current_user", "").orEmpty()
    areaSelectionLauncher.launch(
        AreaActivity.createIntent(
            this,
            selectedType,
            currentUser,
            null
        )
    )
}
