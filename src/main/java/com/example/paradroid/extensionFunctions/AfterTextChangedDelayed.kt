/*
 * Adds a debounced text listener to a TextView: every edit cancels the pending timer and starts a
 * new 650 ms one, so the callback runs once, only after typing pauses that long.
 */
package com.example.paradroid.extensionFunctions

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

fun TextView.afterTextChangedDelayed(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {

        var timer: CountDownTimer? = null

        override fun afterTextChanged(editable: Editable?) {
            timer?.cancel()
            timer = object : CountDownTimer(650, 1500) {
                override fun onTick(millisUntilFinished: Long) {
                }
                override fun onFinish() {
                    // The Editable is read when the timer fires, so the callback gets the text as
                    // it stands at that moment.
                    afterTextChanged.invoke(editable.toString())
                }
            }.start()
        }
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}
