/*
 * The share-link answer: the SMS status, the email status and the link.
 */
package com.taltator.flitrack.vts.models

data class ShareLocationItem(val smsStatus: String, val emailStatus: String, val link: String)
