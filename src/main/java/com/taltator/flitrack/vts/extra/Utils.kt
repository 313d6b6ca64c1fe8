/*
 * Tests a whole string against Android's EMAIL_ADDRESS pattern, so partial matches fail.
 */
package com.taltator.flitrack.vts.extra

import android.util.Patterns

object Utils {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
