/*
 * Pairs a thermal identifier with its temperature reading, both kept as unparsed strings.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class ThermalInfo(
    val thermalId: String,
    val thermal_temp: String
)
