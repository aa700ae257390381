/*
 * Lets the user choose an album filter and a sort field and direction, and saves the choice in the
 * app's preferences DataStore. The dialog reads the stored values once and edits them in local
 * Compose state. It writes all three values back only when Confirm is pressed, so Cancel,
 * dismissal and the reset buttons change nothing on disk. onConfirm runs only after that write has
 * finished, so the caller reads the new settings.
 */
package com.example.photoswooper.ui.components

import android.provider.MediaStore.Files.FileColumns
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.*
import com.example.photoswooper.dataStore
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first

val albumKey = stringPreferencesKey("album")
val sortFieldKey = stringPreferencesKey("sort_field")
val descendingKey = booleanPreferencesKey("descending")
/**
 * mapOf keeps insertion order, so the chips appear as Date added, Name, Size; the stored sort
 * value is the MediaStore column name, not the label.
 */
val sortFields = mapOf(FileColumns.DATE_ADDED to "Date added", FileColumns.DISPLAY_NAME to "Name", FileColumns.SIZE to "Size")

@Composable
fun FilterDialog(onDismiss: () -> Unit, onConfirm: suspend () -> Unit) = with(FilterDialogSingletons) {
    val context = LocalContext.current
    // Blocks the calling thread for one DataStore read, and remember keeps that snapshot for as
    // long as the dialog stays composed.
    val settings = remember { runBlocking { context.dataStore.data.first() } }
    // A missing key falls back to the same default the reset buttons restore: an empty album
    // (labelled All albums), DATE_ADDED, and descending.
    var album by remember { mutableStateOf(settings[albumKey].orEmpty()) }
    var sortField by remember { mutableStateOf(settings[sortFieldKey] ?: FileColumns.DATE_ADDED) }
    var descending by remember { mutableStateOf(settings[descendingKey] ?: true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({
                // The dialog closes at once, while the write and onConfirm run afterwards on an IO
                // coroutine that is not tied to this composition.
                onDismiss()
                CoroutineScope(Dispatchers.IO).launch {
                    context.dataStore.edit {
                        it[albumKey] = album
                        it[sortFieldKey] = sortField
                        it[descendingKey] = descending
                    }
                    onConfirm()
                }
            }, content = confirmText)
        },
        dismissButton = { TextButton(onDismiss, content = cancelText) },
        icon = filterIcon,
        text = {
            Column {
                Row {
                    albumIcon()
                    OutlinedTextField(album, { album = it }, Modifier.weight(1f), singleLine = true,
                        label = { Text(if (album.isEmpty()) "All albums" else "Album") })
                    IconButton({ album = "" }, content = resetAlbumIcon)
                }
                Row {
                    sortIcon()
                    Column(Modifier.weight(1f)) {
                        // Picking a chip only sets sortField; the direction toggle below is
                        // separate, so the two combine freely.
                        sortFields.forEach { (field, name) -> FilterChip(sortField == field, { sortField = field }, { Text(name) }) }
                        TextButton({ descending = !descending }) { Text(if (descending) "Descending" else "Ascending") }
                    }
                    IconButton({
                        sortField = FileColumns.DATE_ADDED
                        descending = true
                    }, content = resetSortIcon)
                }
            }
        }
    )
}
