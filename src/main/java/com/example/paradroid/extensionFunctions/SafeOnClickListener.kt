/*
 * Wraps a click handler so that clicks arriving within defaultInterval milliseconds of the last
 * accepted click are dropped.
 */
package com.example.paradroid.extensionFunctions

import android.os.SystemClock
import android.view.View

class SafeOnClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) :  View.OnClickListener {
    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Example: a click accepted at 5000 ms makes one at 5600 ignored while one at 6100 passes;
        // ignored clicks don't move lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeOnClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
