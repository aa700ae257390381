package com.example.photoswooper

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

lateinit var player: ExoPlayer
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Android 13 replaced READ_EXTERNAL_STORAGE with separate image and video permissions.
 */
val fullReadPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    arrayOf(
        android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.READ_MEDIA_VIDEO,
    )
} else {
    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
}

fun checkPermissions(
    context: Context,
    onPermissionsGranted: suspend () -> Unit = {}
) {
    /*-NOTE - These are all the permissions required
              Note this may show all,
              Or show separate for image and video & with new limited selection
             - If any aren't granted they are requested, otherwise onPermissionsGranted runs
    */
    val permissionsMissing = mutableListOf<String>()
    fullReadPermissions.forEach { permission ->
        if (ContextCompat.checkSelfPermission(
                context,
                permission
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            permissionsMissing.add(permission)
        }
    }

    // On Android 14 the user may grant access to selected media only. Requesting this with the
    // full read permissions lets the system offer that choice.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) != android.content.pm.PackageManager.PERMISSION_GRANTED)
    ) {  // Android 14 (API level 34)
        permissionsMissing.add(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != android.content.pm.PackageManager.PERMISSION_GRANTED)
    ) {  // Android 9 and below (API level 28 and lower)
        permissionsMissing.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // Without this permission, location metadata in photos is redacted on Android 10+.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_MEDIA_LOCATION
        ) != android.content.pm.PackageManager.PERMISSION_GRANTED)
    ) {  // Android 10+
        permissionsMissing.add(android.Manifest.permission.ACCESS_MEDIA_LOCATION)
    }

    if (permissionsMissing.isNotEmpty()) {
        // Throws ClassCastException unless context is an Activity. When anything is requested,
        // onPermissionsGranted is not run here, so the caller must handle the result of request
        // code 101.
        ActivityCompat.requestPermissions(
            context as Activity,
            permissionsMissing.toTypedArray(),
            101
        )
    } else {
        // Runs on an IO thread in a scope not tied to any lifecycle, so the callback must not
        // touch views directly.
        CoroutineScope(Dispatchers.IO).launch {
            onPermissionsGranted()
        }
    }
}
