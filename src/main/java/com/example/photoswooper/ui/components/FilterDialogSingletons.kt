/*
 * Holds the dialog's fixed icons and button labels as composable lambdas kept in one object, so
 * each lambda is created once and the same instance is passed wherever it is used. Every icon
 * draws a drawable resource at the small_icon dimension, and the two text lambdas read string
 * resources so they follow the device language.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.example.photoswooper.R

internal object FilterDialogSingletons {
    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val albumIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.hard_drives),
            contentDescription = null,
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.small_icon)
            )
        )
    }
    /**
     * This uses the same undo drawable as resetSortIcon, so only this description tells the two
     * reset actions apart for screen readers.
     */
    val resetAlbumIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.undo),
            contentDescription = "Reset album filter to default",
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.small_icon)
            )
        )
    }
    val sortIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.books),
            contentDescription = null,
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.small_icon)
            )
        )
    }
    val resetSortIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.undo),
            contentDescription = "Reset sort field & direction to default",
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.small_icon)
            )
        )
    }
    /**
     * This is decorative like albumIcon and sortIcon.
     */
    val filterIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.magnifying_glass),
            contentDescription = null,
            modifier = Modifier.size(
                dimensionResource(id = R.dimen.small_icon)
            )
        )
    }
    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, so this lambda can
     * be passed straight in as a button's content.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel)
        )
    }
    val confirmText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.confirm)
        )
    }
}
