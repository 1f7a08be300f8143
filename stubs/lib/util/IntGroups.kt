// Stand-in for a renamed key helper that KeyCode names: the Compose key codes of several native codes.
@file:JvmName("IntGroups")

package util

import androidx.compose.ui.input.key.Key

fun of(vararg nativeKeyCodes: Int): LongArray = LongArray(nativeKeyCodes.size) { Key(nativeKeyCodes[it]).keyCode }
