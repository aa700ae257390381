/*
 * Runs MainActivity under Robolectric against an in-memory media files table and checks the swipe
 * flow and the filter dialog from end to end. The helpers wait until the activity's media list
 * reaches an expected order of IDs, click nodes by text or content description, and drag while
 * checking the release hint.
 */
package com.example.photoswooper

import android.content.*
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Test stand-in for Android's media store: its files table, in memory. */
class MediaStoreStandIn : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE files (_id, media_type INTEGER, bucket_display_name, date_added, _display_name)")
        // Row 1 is an image in Camera, date 1, named b; row 2 a video in Camera, date 3, c; row 3
        // an image in Shots, date 2, a; row 4 has media_type 0. Row 4 never appears in the
        // expected lists, and date_added gives the newest-first default 2, 3, 1.
        execSQL("INSERT INTO files VALUES (1, 1, 'Camera', 1, 'b'), (2, 3, 'Camera', 3, 'c'), (3, 1, 'Shots', 2, 'a'), (4, 0, 'Camera', 4, 'd')")
    }
    /**
     * The URI is ignored; projection, selection and sort order pass straight to SQLite, so the
     * app's own queries run on this table.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        db.query("files", projection, selection, selectionArgs, null, null, sortOrder)
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun registerMediaStore() {
        // Registers the provider under the media store authority, so resolver queries for media
        // reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Polls until the IDs match in order, and fails after waitUntil's default timeout.
     */
    private fun shown(vararg ids: String) = rule.waitUntil { rule.activity.media.map { it.uri.lastPathSegment } == ids.toList() }

    private fun click(vararg labels: String) = labels.forEach { rule.onNode(hasText(it) or hasContentDescription(it)).performClick() }

    private fun drag(left: Boolean, hint: String) {
        // The hint shows only while the offset is past the threshold, so it is checked before the
        // pointer is released.
        rule.onRoot().performTouchInput { down(center); moveTo(if (left) centerLeft else centerRight) }
        rule.onNodeWithText(hint).assertIsDisplayed()
        rule.onRoot().performTouchInput { up() }
    }

    @Test fun asksForPermissionsThenSwipesMedia() {
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        rule.activity.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        shown("2", "3", "1")
        drag(true, "Release to mark for deletion")
        // Item 2 is the video row, so the player still holds it after it was swiped away.
        assertEquals("2", player.currentMediaItem?.localConfiguration?.uri?.lastPathSegment)
        shown("3", "1")
        drag(false, "Release to keep")
        shown("1")
        assertEquals(listOf("2"), rule.activity.markedForDeletion.map { it.uri.lastPathSegment })
    }

    @Test fun filterDialogSavesResetsAndCancels() {
        click("Filter")
        rule.onNode(hasSetTextAction()).performTextInput("Camera")
        // Name is chosen, then Descending toggles to ascending; Camera rows 1 (b) and 2 (c)
        // remain, in that order.
        click("Name", "Descending", "Confirm")
        shown("1", "2")
        click("Filter")
        rule.onNode(hasSetTextAction()).performTextReplacement("Shots")
        // Cancel discards Shots, so reopening the dialog reads the stored Camera.
        click("Cancel", "Filter")
        rule.onNode(hasSetTextAction()).assert(hasText("Camera"))
        click("Reset album filter to default", "Reset sort field & direction to default", "Confirm")
        shown("2", "3", "1")
    }
}
