/*
 * Adapts a list of alerts into a lazy-list item body that draws one AlerteCard per row.
 */
package com.example.agripredict.ui.screens.alerts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.agripredict.data.local.entity.AlerteEntity

class AlertsScreenItemContent(private val items: List<AlerteEntity>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, because the list is read directly.
        val alerte = items[index]
        AlerteCard(alerte = alerte)
    }
}
