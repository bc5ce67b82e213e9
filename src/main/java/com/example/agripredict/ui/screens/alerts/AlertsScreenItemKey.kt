/*
 * Turns a per-alert key function into an index-based one by looking up the alert at each index
 * first.
 */
package com.example.agripredict.ui.screens.alerts

import com.example.agripredict.data.local.entity.AlerteEntity

class AlertsScreenItemKey(private val key: (item: AlerteEntity) -> Any, private val items: List<AlerteEntity>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
