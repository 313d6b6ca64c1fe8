/*
 * Lists SpinnerItem names, keeps the selected id and checks its row. A choice updates the
 * selection first and then tells the OnCheckListener.
 */
package com.taltator.flitrack.vts.widgets

import android.content.Context
import app.resources.listener.OnCheckListener
import com.taltator.flitrack.vts.models.SpinnerItem

/** Picks one of the user's vehicles. */
class VehicleDialog(context: Context, themeResId: Int) : ListChoiceDialog(context, themeResId) {

    private var items: List<SpinnerItem> = emptyList()
    /**
     * Empty until setItems runs; an id that matches no item leaves selectedName empty.
     */
    private var selectedId: String = ""
    private var listener: OnCheckListener? = null

    /** The vehicle's name whose id is selected, or "" when none is. */
    val selectedName: String
        get() = items.firstOrNull { it.id == selectedId }?.name ?: ""

    /**
     * Set the list before setSelectedId, because the checked row and selectedName are both looked
     * up in items.
     */
    fun setItems(list: List<SpinnerItem>, initialVehicleId: String) {
        items = list
        showNames(list.map { it.name })
        setSelectedId(initialVehicleId)
    }

    fun setSelectedId(id: String) {
        selectedId = id
        checkPosition(items.indexOfFirst { it.id == id })
    }

    fun setOnVehicleSelectedListener(listener: OnCheckListener) {
        this.listener = listener
    }

    override fun onItemChosen(position: Int) {
        // The selection is updated first, so a listener reading selectedName already sees the new
        // name.
        setSelectedId(items[position].id)
        listener?.onCheck(items[position].id, items[position].name)
    }
}
