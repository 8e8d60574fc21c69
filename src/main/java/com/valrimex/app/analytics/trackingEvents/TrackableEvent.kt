/*
 * Gives events a name and an optional property list, plus two default ways to flatten that list
 * into description-to-value pairs: a plain map and Segment Properties.
 */
package com.valrimex.app.analytics.trackingEvents

import com.valrimex.app.analytics.trackingProperties.TrackableProperty
import com.segment.analytics.Properties

interface TrackableEvent {
    val eventName: String
    var properties: ArrayList<TrackableProperty>?

    fun convertToDict(): MutableMap<String, Any>? {
        // Returns null for a null or empty list. If every value is null, it returns an empty map.
        // With duplicate descriptions, the last value wins.
        return if(properties.isNullOrEmpty()) {
            null
        } else {
            val map = mutableMapOf<String, Any>()
            properties?.forEach {
                if (it.value != null)
                    map[it.description] = it.value!!
            }
            map
        }
    }

    fun convertToProperties(): Properties {
        val properties = Properties()
        // Never returns null; with no properties, it returns an empty Properties object.
        if(!this.properties.isNullOrEmpty()) {
            this.properties?.forEach {
                if(it.value != null) {
                    properties[it.description] = it.value!!
                }
            }
        }

        return properties
    }
}
