// Stand-in for the renamed path helpers that the icon drawers name: a Compose path and the Android
// path behind it, which the drawers build on.
@file:JvmName("PathFactory")

package graphics

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidPath

class PathWrapper(val composePath: Path) {
    @JvmField val path: android.graphics.Path = composePath.asAndroidPath()
}

fun create(): PathWrapper = PathWrapper(Path())
