package com.example.agripredict.ui.screens.alerts

/**
 * Returns null for every item, so all items share one content type.
 */
object AlertsScreenDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
