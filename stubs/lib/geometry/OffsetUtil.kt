// Stand-in for a renamed geometry helper that the icon drawers name; an offset is two packed floats.
@file:JvmName("OffsetUtil")

package geometry

import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

fun getX(offset: Long): Float = unpackFloat1(offset)

fun getY(offset: Long): Float = unpackFloat2(offset)
