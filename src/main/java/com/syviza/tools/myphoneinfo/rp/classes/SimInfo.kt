/*
 * Pairs a fixed SIM label with a data string that can be replaced; both are visible only within
 * the module.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class SimInfo(
    internal val simLabel: String,
    internal var simData: String
) {
}
