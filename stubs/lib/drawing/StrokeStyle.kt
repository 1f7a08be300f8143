// Stand-in for the renamed stroke style that the icon drawers name: a Compose Stroke of a width, cap
// and join; a set bit of the mask (4 cap, 8 join) leaves that part at Stroke's default.
package drawing

import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke

internal fun strokeCap(cap: Int) = listOf(StrokeCap.Butt, StrokeCap.Round, StrokeCap.Square)[cap]

class StrokeStyle(width: Float, cap: Int, join: Int, mask: Int) {
    val stroke = Stroke(
        width = width,
        cap = if (mask and 4 != 0) Stroke.DefaultCap else strokeCap(cap),
        join = if (mask and 8 != 0) Stroke.DefaultJoin else listOf(StrokeJoin.Miter, StrokeJoin.Round, StrokeJoin.Bevel)[join]
    )
}
