package com.taltator.flitrack.vts.extra

object Constants {
    /**
     * Set by the screen that opens ShareLocationActivity: true when the user is to pick one of
     * several vehicles there, false when it is opened for the vehicle in its "vehicleId" extra.
     */
    var isFromMultipleShareLocation: Boolean = false
}
