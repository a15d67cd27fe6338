/*
 * Pairs a sensor's name string with its integer sensor type; both are mutable.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class SensorClass(
    var sensorName:String,
    var sensorType:Int
) {
}
