// Stand-in for a renamed key helper that KeyCode names: hands on to Compose's Key.
@file:JvmName("KeyCodes")

package keys

import androidx.compose.ui.input.key.Key

/** The Compose key code of an Android KeyEvent key code. */
fun keyCode(nativeKeyCode: Int): Long = Key(nativeKeyCode).keyCode
