/*
 * Lets the activator fragment ask its owner to close the screen.
 */
package com.valrimex.app.fragments.promotionactivator

interface PromotionActivatorFragmentCallBack{
    fun dismiss()
}
