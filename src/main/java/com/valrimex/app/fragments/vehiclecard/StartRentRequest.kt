/*
 * Groups a QR code, rent phase text and position coordinates.
 */
package com.valrimex.app.fragments.vehiclecard

class StartRentRequest(val qrCode: String, val rentPhase: String, val latitude: Double, val longitude: Double)
