/*
 * Receives the id and name of the entry chosen in VehicleDialog.
 */
package app.resources.listener

interface OnCheckListener {
    fun onCheck(checkId: String, checkName: String)
}
