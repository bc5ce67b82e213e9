/*
 * Renders one disease card of a lazy list by its index and tracks which cards are open in a shared
 * set of disease ids held as strings. Each tap gives haptic feedback and adds or removes that
 * card's id. The set therefore decides which cards show expanded, and it survives recomposition.
 */
package com.example.agripredict.ui.screens.diseases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.example.agripredict.domain.model.Maladie

class MaladieItemContent(
    private val items: List<Maladie>,
    private val expandedCards: MutableState<Set<String>>,
    private val haptic: HapticFeedback,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val maladie = items[index]
        // Keyed on the set itself, so this recomputes whenever a toggle stores a new set; ids are
        // compared in their string form.
        val isExpanded = remember(expandedCards.value) { expandedCards.value.contains(maladie.id.toString()) }
        // Keyed on isExpanded so the lambda captures the current open or closed state rather than
        // a stale one.
        val onClick = remember(haptic, isExpanded, maladie) {
            {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // Plus and minus build a new set, and assigning it to the state is what makes
                // readers recompose.
                expandedCards.value = if (isExpanded) {
                    expandedCards.value - maladie.id.toString()
                } else {
                    expandedCards.value + maladie.id.toString()
                }
            }
        }
        MaladieExpandableCard(
            maladie,
            isExpanded,
            onClick
        )
    }
}
