/*
 * Draws a thin vertical scrollbar beside content that scrolls with the given ScrollState. The bar
 * fades in while a scroll is in progress and fades out after it stops. Each frame it draws the
 * content first, then a full-height track, then a slider whose length and position follow the
 * scroll state.
 */
package by.calrimex.titan.store.ui.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

fun Modifier.verticalScrollbar(
  scrollState: ScrollState,
  scrollBarWidth: Dp = 4.dp,
  minScrollBarHeight: Dp = 5.dp,
  sliderColor: Color,
  scrollBarColor: Color,
  cornerRadius: Dp = 2.dp
): Modifier {
  return composed {

    // The bar is fully opaque while scrolling and hidden otherwise. It fades in over 150 ms and
    // fades out over a slower 500 ms.
    val targetAlpha = if (scrollState.isScrollInProgress) 1f else 0f
    val duration = if (scrollState.isScrollInProgress) 150 else 500

    val animationSpec = tween<Float>(
      durationMillis = duration
    )
    
    val alpha by animateFloatAsState(
      targetValue = targetAlpha,
      animationSpec = animationSpec, label = ""
    )

    // Alpha is among the keys, so the lambda is rebuilt on every fade frame and the new opacity
    // reaches the drawing.
    val onDraw: ContentDrawScope.() -> Unit = remember(
      scrollState, minScrollBarHeight, scrollBarWidth, alpha, cornerRadius, scrollBarColor, sliderColor
    ) {
      {
        drawContent()
        // This treats the drawn height as the full content height, so subtracting the scroll range
        // leaves the viewport height. For example, 1000 minus 400 gives 600.
        val visibleHeight = size.height - scrollState.maxValue
        // The slider length is the viewport's share of the content, scaled to the viewport, but
        // never below the minimum. With the numbers above, 600/1000 times 600 gives 360 px.
        val scrollBarHeight: Float =
          max((visibleHeight / size.height) * visibleHeight,
            minScrollBarHeight.toPx())
        val scrollFraction = (scrollState.value / scrollState.maxValue.toFloat())
        // The scroll value is added because the drawing moves with the scrolled content. At the
        // end of the range the offset is 400 + 240 × 1 = 640, so the slider ends at 1000.
        val scrollBarOffsetY =
          (scrollState.value) + (visibleHeight - scrollBarHeight) * scrollFraction

        // The track starts at x = size.width, so it sits just outside the right edge of the
        // content.
        drawRoundRect(
          color = scrollBarColor,
          topLeft = Offset(
            size.width, 0f
          ),
          size = Size(scrollBarWidth.toPx(), size.height),
          cornerRadius = CornerRadius(cornerRadius.toPx()),
          alpha = alpha
        )

        // draw scroll bar
        drawRoundRect(
          color = sliderColor,
          topLeft = Offset(
            size.width, scrollBarOffsetY
          ),
          size = Size(scrollBarWidth.toPx(), scrollBarHeight),
          cornerRadius = CornerRadius(cornerRadius.toPx()),
          alpha = alpha
        )
      }
    }

    drawWithContent(onDraw)
  }

}
