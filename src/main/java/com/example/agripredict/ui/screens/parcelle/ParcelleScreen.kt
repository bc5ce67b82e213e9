/*
 * Shows the current user's parcels as a list of cards and sends the back, add, edit and delete
 * actions where they belong. The ViewModel's parcelles StateFlow drives the list, and an empty
 * list replaces it with a single centred add button. Deleting takes two steps. A card's delete
 * icon only stores that parcel in toDelete, which opens a confirmation dialog, and only the
 * dialog's confirm button calls viewModel.delete. Back, add and edit leave through callbacks, so
 * the caller decides where to navigate. formatPosition turns a parcel's coordinates into the text
 * its card shows.
 */
package com.example.agripredict.ui.screens.parcelle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.agripredict.data.local.entity.ParcelleEntity

/**
 * The logged-in user's parcels with edit and delete on each; delete asks for confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParcelleScreen(
    onBack: () -> Unit,
    onAddParcelle: () -> Unit,
    onEditParcelle: (String) -> Unit,
    viewModel: ParcelleViewModel = parcelleViewModel()
) {
    // The StateFlow starts as an empty list, so the first frame can briefly show the empty-state
    // button until the DAO emits the stored parcels.
    val parcelles by viewModel.parcelles.collectAsState()
    // Null means no dialog is shown. remember keeps the pending parcel across recompositions, but
    // not across a configuration change.
    var toDelete by remember { mutableStateOf<ParcelleEntity?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ParcelleScreenComposableSingletons.parcellesTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ParcelleScreenComposableSingletons.backIcon) },
                actions = { IconButton(onClick = onAddParcelle, content = ParcelleScreenComposableSingletons.addIcon) }
            )
        }
    ) { padding ->
        if (parcelles.isEmpty()) {
            // The Scaffold's padding keeps this content below the top bar.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // The empty state offers the same onAddParcelle callback as the top-bar action, so
                // both routes open the same add flow.
                Button(onClick = onAddParcelle, content = ParcelleScreenComposableSingletons.addButtonContent)
            }
        } else {
            // contentPadding adds a 16 dp margin around the list content inside the scrolling
            // area, and spacedBy puts 8 dp between cards.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id lets Compose follow each card when parcels are added or removed, so
                // a card's state stays with its parcel. The ids must be unique within the list.
                items(parcelles, key = { it.id }) { parcelle ->
                    ParcelleCard(
                        parcelle = parcelle,
                        onEdit = { onEditParcelle(parcelle.id) },
                        onDelete = { toDelete = parcelle }
                    )
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and covers the whole screen. Dismissing it by cancel,
    // the back key or a tap outside only clears toDelete. Confirm starts the delete and closes the
    // dialog at once, and the card disappears when the DAO flow emits the shorter list.
    toDelete?.let { parcelle ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = ParcelleScreenComposableSingletons.deleteTitle,
            text = { Text(parcelle.nomParcelle) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(parcelle)
                    toDelete = null
                }, content = ParcelleScreenComposableSingletons.deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { toDelete = null }, content = ParcelleScreenComposableSingletons.cancelButtonText) }
        )
    }
}

/**
 * Builds one card row: the terrain icon in a circle, a text column, then the edit and delete
 * buttons.
 */
@Composable
private fun ParcelleCard(parcelle: ParcelleEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The primaryContainer background pairs with the onPrimaryContainer tint that
            // terrainIcon uses.
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                ParcelleScreenComposableSingletons.terrainIcon()
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the leftover width, which keeps the edit and
            // delete buttons at the end of the row.
            Column(Modifier.weight(1f)) {
                Text(parcelle.nomParcelle, style = MaterialTheme.typography.titleMedium)
                // Only non-blank place fields are kept, in the order village, commune, ville. For
                // example, village "", commune "A" and ville "B" give "A, B". If all three are
                // blank, no place line is shown.
                val place = listOf(parcelle.village, parcelle.commune, parcelle.ville).filter { it.isNotBlank() }
                if (place.isNotEmpty()) Text(place.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                // The position line needs both coordinates. A parcel with only one of them shows
                // no position.
                if (parcelle.latitude != null && parcelle.longitude != null) {
                    Text(formatPosition(parcelle.latitude, parcelle.longitude), style = MaterialTheme.typography.bodySmall)
                }
            }
            IconButton(onClick = onEdit, content = ParcelleScreenComposableSingletons.editIcon)
            IconButton(onClick = onDelete, content = ParcelleScreenComposableSingletons.deleteIcon)
        }
    }
}

/**
 * Locale.ROOT keeps a dot as the decimal separator whatever the app language, so the ", " between
 * the two numbers stays unambiguous. Each value is rounded to five decimals. For example,
 * 13.512345678 and 2.1 give "13.51235, 2.10000".
 */
internal fun formatPosition(latitude: Double, longitude: Double): String =
    String.format(java.util.Locale.ROOT, "%.5f, %.5f", latitude, longitude)
