/*
 * One vehicle in the live-data answer; number and status may be null.
 */
package com.taltator.flitrack.vts.models

data class LiveTrackingItem(val vehicleId: Int, val vehicleNumber: String?, val vehicleStatus: String?)
