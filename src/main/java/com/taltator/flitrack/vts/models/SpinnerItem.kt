/*
 * A string id and display name; VehicleDialog lists vehicles as these.
 */
package com.taltator.flitrack.vts.models

data class SpinnerItem(val id: String, val name: String)
