// Stand-in for a renamed layout helper that HintContent names: hands on to Compose's Modifier.height.
@file:JvmName("Sizing")

package layout

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A modifier of this height in dp. */
fun height(dp: Int): Modifier = Modifier.height(dp.dp)
