// Stand-in for the renamed draw scope that the icon drawers name: hands each call on to Compose's
// DrawScope. Colors are packed Compose colors, offsets and sizes two packed floats, and the last
// argument a BlendMode's value (0 Clear, 1 Src, 2 Dst, 3 SrcOver).
package drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

private fun blendMode(value: Int) = listOf(BlendMode.Clear, BlendMode.Src, BlendMode.Dst, BlendMode.SrcOver)[value]

private fun offset(packed: Long) = Offset(unpackFloat1(packed), unpackFloat2(packed))

class DrawingArea(private val scope: DrawScope) {
    fun getSize(): Long = packFloats(scope.size.width, scope.size.height)

    fun drawPath(path: Path, color: Long, alpha: Float, style: StrokeStyle, colorFilter: ColorFilter?, blendMode: Int) =
        scope.drawPath(path, Color(color.toULong()), alpha, style.stroke, colorFilter, blendMode(blendMode))

    fun drawLine(color: Long, start: Long, end: Long, strokeWidth: Float, cap: Int, alpha: Float, colorFilter: ColorFilter?, blendMode: Int) =
        scope.drawLine(Color(color.toULong()), offset(start), offset(end), strokeWidth, strokeCap(cap), null, alpha, colorFilter, blendMode(blendMode))

    fun drawCircle(color: Long, radius: Float, center: Long, alpha: Float, style: StrokeStyle, colorFilter: ColorFilter?, blendMode: Int) =
        scope.drawCircle(Color(color.toULong()), radius, offset(center), alpha, style.stroke, colorFilter, blendMode(blendMode))
}
