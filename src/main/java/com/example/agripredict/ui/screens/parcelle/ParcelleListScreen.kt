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
import com.example.agripredict.ui.screens.parcelle.`ComposableSingletons$ParcelleScreenKt` as Singletons

/**
 * The logged-in user's parcels with edit and delete on each; delete asks for confirmation.
 * (The file is not named ParcelleScreen.kt: the Compose compiler would then emit a class with the
 * JVM name of the existing `ComposableSingletons$ParcelleScreenKt`.)
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParcelleScreen(
    onBack: () -> Unit,
    onAddParcelle: () -> Unit,
    onEditParcelle: (String) -> Unit,
    viewModel: ParcelleViewModel = parcelleViewModel()
) {
    val parcelles by viewModel.parcelles.collectAsState()
    var toDelete by remember { mutableStateOf<ParcelleEntity?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = Singletons.lambda_656728123,
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.lambda_723159324) },
                actions = { IconButton(onClick = onAddParcelle, content = Singletons.lambda_203915804) }
            )
        }
    ) { padding ->
        if (parcelles.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Button(onClick = onAddParcelle, content = Singletons.lambda_659784605)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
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

    toDelete?.let { parcelle ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = Singletons.lambda_1382510717,
            text = { Text(parcelle.nomParcelle) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(parcelle)
                    toDelete = null
                }, content = Singletons.lambda_11283798)
            },
            dismissButton = { TextButton(onClick = { toDelete = null }, content = Singletons.lambda_1717413400) }
        )
    }
}

@Composable
private fun ParcelleCard(parcelle: ParcelleEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                Singletons.lambda_2134446528()
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(parcelle.nomParcelle, style = MaterialTheme.typography.titleMedium)
                val place = listOf(parcelle.village, parcelle.commune, parcelle.ville).filter { it.isNotBlank() }
                if (place.isNotEmpty()) Text(place.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                if (parcelle.latitude != null && parcelle.longitude != null) {
                    Text(formatPosition(parcelle.latitude, parcelle.longitude), style = MaterialTheme.typography.bodySmall)
                }
            }
            IconButton(onClick = onEdit, content = Singletons.lambda_1292757758)
            IconButton(onClick = onDelete, content = Singletons.lambda_1962876217)
        }
    }
}

internal fun formatPosition(latitude: Double, longitude: Double): String =
    String.format(java.util.Locale.ROOT, "%.5f, %.5f", latitude, longitude)
