/*
 * Draws a filled or outlined Material button that tracks its own focus and, if scaleOnFocus is
 * set, grows smoothly while focused. Focus changes write local state, which drives an animated
 * scale applied in a graphics layer.
 */
package com.velneno.donkey.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Focusable Button that provides visual feedback when focused
 */
@Composable
fun FocusableButton(
    onClick: () -> Unit,
    enabled: Boolean,
    scaleOnFocus: Boolean,
    outlined: Boolean,
    content: @Composable RowScope.() -> Unit
) {
    // Starts false, so the button first draws at normal scale.
    var isFocused by remember { mutableStateOf(false) }

    // Animate scale when focused
    val scale by animateFloatAsState(
        targetValue = if (isFocused && scaleOnFocus) 1.08f else 1f
    )

    // The focusable modifier stays on regardless of enabled, so a disabled button can still take
    // focus and grow.
    val focusableModifier = Modifier
        .focusable(enabled = true)
        .onFocusChanged { focusState ->
            isFocused = focusState.isFocused
        }
        .graphicsLayer {
            // Scaling in the graphics layer changes only drawing, not layout; at 1.08f a 100 dp
            // button draws about 108 dp wide.
            scaleX = scale
            scaleY = scale
        }

    if (outlined) {
        OutlinedButton(
            onClick = onClick,
            modifier = focusableModifier,
            enabled = enabled,
            content = content
        )
    } else {
        Button(
            onClick = onClick,
            modifier = focusableModifier,
            enabled = enabled,
            content = content
        )
    }
}
