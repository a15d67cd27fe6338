/*
 * Holds one processor feature as a mutable pair of label and value strings.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class ProcessorFeaturesClass(
    var featureLabel:String,
    var featureValue:String
) {
}
