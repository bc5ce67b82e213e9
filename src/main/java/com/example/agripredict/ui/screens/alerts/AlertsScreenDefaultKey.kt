package com.example.agripredict.ui.screens.alerts

/**
 * Returns null for every item, so no item gets an explicit key.
 */
object AlertsScreenDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
