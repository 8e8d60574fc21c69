/*
 * ON and OFF beta states, produced by BetaStatusResponse from its status string.
 */
package com.valrimex.app.model.betastatus

enum class BetaStatus {
    ON,
    OFF
}
