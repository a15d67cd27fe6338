package com.syviza.tools.myphoneinfo.rp.classes

/**
 * One test result row: name, status text, icon and pass/fail tick resources.
 */
class testlistItemClass(
    val text: String,
    val txt_status: String,
    val imageResource: Int,
    val ic_tick: Int
) {
}
