@file:JvmName("SafeOnClickListenerKt")

package com.example.paradroid.extensionFunctions

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeOnClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
