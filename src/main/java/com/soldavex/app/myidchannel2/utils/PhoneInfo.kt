/*
 * Captures device identity strings by reading the static fields of android.os.Build through
 * reflection when an instance is constructed. Each recognised field name is stored in a matching
 * private property.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Build

class PhoneInfo {
    private var display: String? = null
    private var serial: String? = null
    private var id: String? = null
    private var host: String? = null
    private var model: String? = null
    private var radio: String? = null
    private var manufacturer: String? = null
    private var product: String? = null
    private var fingerprint: String? = null
    private var hardware: String? = null
    private var cpuAbi: String? = null
    private var cpuAbi2: String? = null
    private var device: String? = null

    // 通过反射读取Build中的设备信息
    init {
        // declaredFields covers only fields declared on Build itself, so nested classes such as
        // Build.VERSION are not visited.
        val fields = Build::class.java.declaredFields
        fields.forEach {
            try {
                it.isAccessible = true
                // Names not listed are ignored; a property whose Build field is absent on this
                // platform level stays null.
                when (it.name) {
                    "SERIAL" -> serial = it.get(null).toString()
                    "DISPLAY" -> display = it.get(null).toString()
                    "ID" -> id = it.get(null).toString()
                    "HOST" -> host = it.get(null).toString()
                    "MODEL" -> model = it.get(null).toString()
                    "RADIO" -> radio = it.get(null).toString()
                    "MANUFACTURER" -> manufacturer = it.get(null).toString()
                    "PRODUCT" -> product = it.get(null).toString()
                    "FINGERPRINT" -> fingerprint = it.get(null).toString()
                    "HARDWARE" -> hardware = it.get(null).toString()
                    "CPU_ABI2" -> cpuAbi2 = it.get(null).toString()
                    "CPU_ABI" -> cpuAbi = it.get(null).toString()
                    "DEVICE" -> device = it.get(null).toString()
                }
            } catch (ex: Exception) {
                // Failures are caught per field, so one unreadable field leaves only its own
                // property null and the loop continues.
                ex.printStackTrace()
            }
        }
    }
}
