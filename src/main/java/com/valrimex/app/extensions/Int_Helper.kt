package com.valrimex.app.extensions

// MINUTES
fun Int.toMinutes(): Int = (this / 60)
