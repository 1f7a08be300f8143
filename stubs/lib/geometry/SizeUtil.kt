// Stand-in for a renamed geometry helper that the icon drawers name; a size is two packed floats.
@file:JvmName("SizeUtil")

package geometry

import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

/** The shorter side of a packed width and height. */
fun minDimension(size: Long): Float = minOf(unpackFloat1(size), unpackFloat2(size))
