/*
 * Shows one photo or video that follows horizontal drags. Released past 96.dp either way, it
 * reports the swipe; a shorter drag snaps back to the centre. A hint appears while the drag is
 * held beyond the threshold.
 */
package com.example.photoswooper.ui.components

import android.view.SurfaceView
import android.widget.ImageView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.*
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.*
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import com.example.photoswooper.*
import kotlin.math.*

/** Shows [media]; swiped past the threshold, reports delete (left) or keep (right). */
@Composable
fun SwipeableMediaWithIndicatorIcons(media: Media, onSwipe: (delete: Boolean) -> Unit) = with(SwipeableMediaWithIndicatorIconsSingletons) {
    // Keyed on media, so each new item starts centred; after a reported swipe the offset resets
    // only once the caller passes different media.
    var offset by remember(media) { mutableFloatStateOf(0f) }
    val threshold = with(LocalDensity.current) { 96.dp.toPx() }
    Box(Modifier.fillMaxSize()) {
        // Images and videos share this modifier, so both move and swipe alike. For example, at
        // density 2 the threshold is 192 px: a release at -200 reports delete, and a release at
        // -150 snaps back to 0.
        val modifier = Modifier
            .fillMaxSize()
            .offset { IntOffset(offset.roundToInt(), 0) }
            .draggable(rememberDraggableState { offset += it }, Orientation.Horizontal, onDragStopped = {
                if (abs(offset) > threshold) onSwipe(offset < 0) else offset = 0f
            })
        if (media.isVideo) {
            AndroidView({ SurfaceView(it).apply { player.setVideoSurfaceView(this) } }, modifier)
            // Keyed on media: switching items stops the player, then loads, prepares and plays the
            // new item.
            DisposableEffect(media) {
                player.setMediaItem(MediaItem.fromUri(media.uri))
                player.prepare()
                player.play()
                onDispose { player.stop() }
            }
        } else {
            // The update block reruns on recomposition and reapplies the URI.
            AndroidView({ ImageView(it) }, modifier) { it.setImageURI(media.uri) }
        }
        AnimatedVisibility(offset < -threshold, Modifier.align(Alignment.CenterEnd), content = deleteHint)
        AnimatedVisibility(offset > threshold, Modifier.align(Alignment.CenterStart), content = keepHint)
    }
}
