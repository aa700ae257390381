/*
 * Holds two hint labels as composable lambdas with an AnimatedVisibilityScope receiver, so each
 * can be passed directly as the content of AnimatedVisibility. Both use centred labelMedium text
 * capped at 96 dp wide, so longer text wraps into a narrow column.
 */
package com.example.photoswooper.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object SwipeableMediaWithIndicatorIconsSingletons {
    /**
     * The error colour marks deletion as the destructive choice.
     */
    val deleteHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Release to mark for deletion",
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.widthIn(max = 96.dp)
        )
    }
    /**
     * Apart from its text and primary colour, this matches deleteHint, so any layout change must
     * be made in both.
     */
    val keepHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Release to keep",
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.widthIn(max = 96.dp)
        )
    }
}
