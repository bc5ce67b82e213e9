/*
 * Maps a row index to its alert in items, then returns whatever the supplied content-type function
 * gives for that alert.
 */
package com.example.agripredict.ui.screens.alerts

import com.example.agripredict.data.local.entity.AlerteEntity

class AlertsScreenItemContentType(private val contentType: (item: AlerteEntity) -> Any?, private val items: List<AlerteEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
