/*
 * Holds text details for the first SIM. Every field starts as an empty string until it is set.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class Sim1Data {

    var sim_phone_no = ""
    var sim_imei = ""
    var sim_serial_no = ""
    var sim_operator_name = ""
    var sim_network_operator_code = ""
    var sim_network_type = ""
    var sim_country_iso = ""
    var data_roaming = ""
}
