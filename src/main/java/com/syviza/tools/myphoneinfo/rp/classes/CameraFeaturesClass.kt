/*
 * Holds one camera feature as a mutable pair of label and value strings.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class CameraFeaturesClass (
    var featureLabel:String,
    var featureValue:String
) {
}
