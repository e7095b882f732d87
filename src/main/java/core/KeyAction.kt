package core

/** A car key and how it was pressed (0: a short press). */
data class KeyAction(val keyCode: Int, val kind: Int)
