/*
 * Renders one plant filter chip by its index. A fixed icon and colour are picked from the plant
 * name, and the chip is marked selected when the name matches the shared selected-plant state. A
 * tap gives haptic feedback and sends the new filter value to the view model.
 */
package com.example.agripredict.ui.screens.diseases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Grain
import androidx.compose.material.icons.filled.Grass
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Yard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class PlantItemContent(
    private val items: List<String>,
    private val haptic: HapticFeedback,
    private val viewModel: DiseasesViewModel,
    private val selectedPlantState: State<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val plant = items[index]
        // Icon and tint shown on the filter chip for each plant
        val (icon, color) = remember(plant) {
            // Names must match exactly, accents and case included. Any other name falls back to
            // the Spa icon in green.
            when (plant) {
                "Manioc" -> Icons.Filled.Grass to Color(0xFF2E7D32)
                "Tomate" -> Icons.Filled.Spa to Color(0xFFD32F2F)
                "Maïs" -> Icons.Filled.Grain to Color(0xFFF9A825)
                "Pomme de terre" -> Icons.Filled.Yard to Color(0xFF795548)
                "Poivron" -> Icons.Filled.Eco to Color(0xFFE65100)
                else -> Icons.Filled.Spa to Color(0xFF2E7D32)
            }
        }
        // This reads the state during composition, so a change of selection recomposes this chip.
        val isSelected = selectedPlantState.value == plant
        // The lambda reads the state again at tap time instead of capturing isSelected. For
        // example, with Tomate selected, tapping Tomate sends null and tapping Maïs sends Maïs.
        val onClick = remember(haptic, viewModel, selectedPlantState, plant) {
            {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // Tapping the selected plant again clears the filter
                viewModel.onPlantFilterChanged(
                    if (selectedPlantState.value == plant) null else plant
                )
            }
        }
        AnimatedFilterChip(
            isSelected,
            onClick,
            plant,
            icon,
            color
        )
    }
}
