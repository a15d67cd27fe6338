/*
 * Holds SIM text details with two separate IMEI fields. All fields start as empty strings until
 * they are assigned.
 */
package com.syviza.tools.myphoneinfo.rp.classes

class SimData {

    var sim_operator_name = ""
    var sim_country_iso = ""
    var sim_serial_no = ""
    var sim_phone_no = ""
    var sim_network_operator_code = ""
    var sim_network_type = ""
    var data_roaming = ""
    var sim_imei_1 = ""
    var sim_imei_2 = ""
}
