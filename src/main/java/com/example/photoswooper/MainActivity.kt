/*
 * Shows a swipeable stack of the device's images and videos, after making sure the needed media
 * permissions are held. checkPermissions collects each missing permission for the running API
 * level and requests them with code 101, or runs its callback on an IO coroutine if none are
 * missing. MainActivity passes loadMedia as that callback, and onRequestPermissionsResult calls it
 * again once a code-101 request comes back fully granted. loadMedia reads album and sort settings
 * from the dataStore, queries MediaStore, and swaps the results into the observed media list on
 * the UI thread, which recomposes the card.
 */
package com.example.photoswooper

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore.Files
import android.provider.MediaStore.Files.FileColumns
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.media3.exoplayer.ExoPlayer
import com.example.photoswooper.ui.components.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Assigned in MainActivity.onCreate, so reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var player: ExoPlayer
/**
 * The delegate gives one "settings" store per process, so every Context reads the same
 * preferences.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * From API 33 read access is split into images and video, while older versions use one storage
 * permission.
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

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_MEDIA_LOCATION
        ) != android.content.pm.PackageManager.PERMISSION_GRANTED)
    ) {  // Android 10+
        permissionsMissing.add(android.Manifest.permission.ACCESS_MEDIA_LOCATION)
    }

    // The context must be an Activity for the cast to succeed, and code 101 must match the check
    // in onRequestPermissionsResult.
    if (permissionsMissing.isNotEmpty()) {
        ActivityCompat.requestPermissions(
            context as Activity,
            permissionsMissing.toTypedArray(),
            101
        )
    } else {
        // The callback is a suspend function, so it needs a coroutine, and loadMedia hands its
        // list changes back to the UI thread itself.
        CoroutineScope(Dispatchers.IO).launch {
            onPermissionsGranted()
        }
    }
}

class Media(val uri: Uri, val isVideo: Boolean)

class MainActivity : ComponentActivity() {
    /**
     * A snapshot state list, so removing the head or replacing the contents recomposes the card
     * shown.
     */
    val media = mutableStateListOf<Media>()
    /**
     * Not observed by Compose, and only ever appended to with items swiped with delete set to
     * true.
     */
    val markedForDeletion = mutableListOf<Media>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = ExoPlayer.Builder(this).build()
        checkPermissions(this) { loadMedia() }
        setContent {
            MaterialTheme {
                var showFilter by remember { mutableStateOf(false) }
                // Only the head is shown, and the callback removes it so the next item becomes the
                // head; an empty list shows no card.
                media.firstOrNull()?.let { item ->
                    SwipeableMediaWithIndicatorIcons(item) { delete ->
                        if (delete) markedForDeletion.add(item)
                        media.remove(item)
                    }
                }
                TextButton({ showFilter = true }) { Text("Filter") }
                if (showFilter) FilterDialog({ showFilter = false }, ::loadMedia)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array comes from a cancelled request, and any single denial skips the
        // load, so granting images but denying video loads nothing.
        if (requestCode == 101 && grantResults.isNotEmpty() && android.content.pm.PackageManager.PERMISSION_DENIED !in grantResults) {
            CoroutineScope(Dispatchers.IO).launch { loadMedia() }
        }
    }

    /** The images and videos in the album and order that the settings hold. */
    suspend fun loadMedia() {
        val settings = dataStore.data.first()
        // A missing album becomes empty, so the selection's "? = ''" alternative is true and every
        // bucket matches.
        val album = settings[albumKey].orEmpty()
        val uri = Files.getContentUri("external")
        val loaded = buildList {
            contentResolver.query(
                uri,
                arrayOf(FileColumns._ID, FileColumns.MEDIA_TYPE),
                "${FileColumns.MEDIA_TYPE} IN (?, ?) AND (? = '' OR ${FileColumns.BUCKET_DISPLAY_NAME} = ?)",
                arrayOf("${FileColumns.MEDIA_TYPE_IMAGE}", "${FileColumns.MEDIA_TYPE_VIDEO}", album, album),
                "${settings[sortFieldKey] ?: FileColumns.DATE_ADDED} ${if (settings[descendingKey] == false) "ASC" else "DESC"}"
            )?.use { while (it.moveToNext()) add(Media(Uri.withAppendedPath(uri, it.getString(0)), it.getInt(1) == FileColumns.MEDIA_TYPE_VIDEO)) }
        }
        // The query runs off the main thread, but the state list must be changed on the UI thread,
        // and clear before addAll replaces rather than appends.
        runOnUiThread {
            media.clear()
            media.addAll(loaded)
        }
    }
}
