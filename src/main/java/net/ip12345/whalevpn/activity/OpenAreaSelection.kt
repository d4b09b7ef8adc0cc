package net.ip12345.whalevpn.activity

private fun ConnectionActivity.openAreaSelection() {
    // A missing or null stored user becomes an empty string, never null.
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
