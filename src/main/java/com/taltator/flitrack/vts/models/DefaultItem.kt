/*
 * A numeric id and display name; ValidityDialog lists these by name.
 */
package com.taltator.flitrack.vts.models

data class DefaultItem(val id: Int, val name: String)
