/*
 * Lists diseases with search and plant filtering. The screen builds a DiseasesViewModel from the
 * application's container and collects its maladies, search query and selected plant. It lays them
 * out in one LazyColumn: a header, the search field, a horizontal row of plants, one card per
 * maladie and a closing spacer. Which cards are open is tracked locally. Each
 * MaladieExpandableCard gets the same view model and asks it for treatments only while it is open.
 */
package com.example.agripredict.ui.screens.diseases

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.domain.model.Maladie
import com.example.agripredict.ui.components.SharedComponentsComposableSingletons

/**
 * viewModel without a key returns the instance already held by the current owner, and the factory
 * is used only the first time. That is how each card reaches the screen's own instance.
 */
@Composable
private fun diseasesViewModel(): DiseasesViewModel {
    val container = (LocalContext.current.applicationContext as AgriPredictApplication).container
    return viewModel(factory = viewModelFactory { initializer { DiseasesViewModel(container) } })
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiseasesScreen(onNavigateBack: () -> Unit) {
    val viewModel = diseasesViewModel()
    // Reading .value here makes the screen recompose whenever the list changes.
    val maladies = viewModel.maladies.collectAsState().value
    val query by viewModel.searchQuery.collectAsState()
    val selectedPlantState = viewModel.selectedPlant.collectAsState()
    // Open cards are kept with remember, so they stay open while the screen is composed but not
    // across recreation.
    val expandedCards = remember { mutableStateOf(emptySet<String>()) }
    val haptic = LocalHapticFeedback.current
    val plants = DiseasesViewModel.PLANTS
    // Called through their own class: they implement the composable function type without its bridge.
    val plantContent = PlantItemContent(plants, haptic, viewModel, selectedPlantState)
    val maladieContent = MaladieItemContent(maladies, expandedCards, haptic)

    Scaffold(
        topBar = {
            TopAppBar(
                title = DiseasesScreenComposableSingletons.diseasesTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = DiseasesScreenComposableSingletons.backIcon)
                }
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // The header has a fixed height of 120dp, whatever the icon's own size.
            item {
                Box(modifier = Modifier.fillMaxWidth().height(120.dp)) {
                    DiseasesScreenComposableSingletons.headerIcon()
                }
            }
            item {
                // The field is controlled: it shows query from the view model's flow, so typed
                // text appears only once that flow carries it.
                OutlinedTextField(
                    value = query,
                    onValueChange = DiseasesSearchQueryChanged(viewModel),
                    label = DiseasesScreenComposableSingletons.searchLabel,
                    leadingIcon = DiseasesScreenComposableSingletons.searchIcon,
                    trailingIcon = if (query.isNotEmpty()) {
                        {
                            // The clear button exists only while there is a query, and it resets
                            // the query by sending an empty string.
                            IconButton(
                                onClick = { viewModel.onSearchQueryChanged("") },
                                content = DiseasesScreenComposableSingletons.closeIcon
                            )
                        }
                    } else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The plant row passes items its count, a key builder and a content type
                    // builder, and each cell is drawn by plantContent with its scope and index.
                    items(
                        plants.size,
                        PlantItemKeyAt({ it }, plants),
                        PlantItemContentTypeAt(PlantItemNullContentType, plants)
                    ) { plantContent(this, it) }
                }
            }
            // The maladie key is built from each id, and Compose requires item keys to be unique
            // across the column, so two maladies with the same id cannot both be listed.
            items(
                maladies.size,
                MaladieItemKeyAt({ it.id }, maladies),
                MaladieItemContentTypeAt(MaladieItemNullContentType, maladies)
            ) { maladieContent(this, it) }
            // The trailing spacer is the last item, after every card.
            item(content = DiseasesScreenComposableSingletons.itemSpacer)
        }
    }
}

@Composable
fun AnimatedFilterChip(selected: Boolean, onClick: () -> Unit, label: String, icon: ImageVector, color: Color) {
    // The colour animates between 20% of the given colour's opacity and transparent each time
    // selected changes.
    val containerColor by animateColorAsState(if (selected) color.copy(alpha = 0.2f) else Color.Transparent, label = "chip")
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        leadingIcon = if (selected) {
            // A selected chip shows the check icon instead of its own icon. An unselected chip
            // shows its icon at 16dp, tinted with the chip colour.
            DiseasesScreenComposableSingletons.doneIcon
        } else {
            { Icon(imageVector = icon, contentDescription = null, tint = color, modifier = Modifier.size(16.dp)) }
        },
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = containerColor)
    )
}

@Composable
fun MaladieExpandableCard(maladie: Maladie, isExpanded: Boolean, onClick: () -> Unit) {
    val viewModel = diseasesViewModel()
    // The producer restarts whenever the id or isExpanded changes, and it loads only when the card
    // is open. Collapsing a card leaves the last loaded list in place.
    val traitements by produceState(emptyList<TraitementEntity>(), maladie.id, isExpanded) {
        if (isExpanded) value = viewModel.treatments(maladie.id)
    }
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = maladie.nomCommun, style = MaterialTheme.typography.titleMedium)
            Text(text = maladie.nomScientifique, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
            AnimatedVisibility(visible = isExpanded) {
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    Text(text = maladie.description, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        text = stringResource(R.string.diseases_treatments),
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    traitements.forEach { traitement -> TraitementRow(traitement) }
                }
            }
        }
    }
}

@Composable
private fun TraitementRow(traitement: TraitementEntity) {
    // Blank descriptions and dosages are left out, so a treatment with only a title takes a single
    // line.
    Row(modifier = Modifier.padding(top = 4.dp)) {
        SharedComponentsComposableSingletons.healingIcon()
        Column {
            Text(text = traitement.titre, style = MaterialTheme.typography.bodyLarge)
            if (traitement.description.isNotBlank()) Text(text = traitement.description, style = MaterialTheme.typography.bodySmall)
            if (traitement.dosage.isNotBlank()) Text(text = traitement.dosage, style = MaterialTheme.typography.bodySmall)
        }
    }
}
