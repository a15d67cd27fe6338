package com.syviza.tools.myphoneinfo.rp.classes

/**
 * One pending test: its name and icon resource.
 */
class ItemClass(
    val text: String,
    val imageResource: Int
) {
}
