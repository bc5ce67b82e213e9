/*
 * Provides the create and edit form for a parcel: a required name, three place fields with
 * NigerGeoCatalog suggestions, and an optional position. Field values live in rememberSaveable
 * state in the screen. In edit mode a one-time load copies the stored parcel into them, and the
 * save button stays disabled until that load has finished. The position is the newest last known
 * fix of any provider; fine or coarse location permission is requested first when neither is
 * granted. Saving passes every field, with onDone, to ParcelleViewModel.save.
 */
package com.example.agripredict.ui.screens.parcelle

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.agripredict.R
import com.example.agripredict.domain.geo.NigerGeoCatalog

/**
 * Suggestions grow in steps of three: 3, then 6, then 9, one step per "more" tap. Typing resets
 * the count to this value.
 */
private const val SUGGESTION_STEP = 3

/**
 * Adds a parcel, or edits the one of parcelleId. Opened as the first step after registration
 * (isFirstStep), it also offers to skip.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddParcelleScreen(
    parcelleId: String?,
    isFirstStep: Boolean,
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: ParcelleViewModel = parcelleViewModel()
) {
    val context = LocalContext.current
    // Already true when adding. When editing, it stays false until the LaunchedEffect has copied
    // the stored values, and rememberSaveable keeps it true across recreation.
    var loaded by rememberSaveable { mutableStateOf(parcelleId == null) }
    var nom by rememberSaveable { mutableStateOf("") }
    var commune by rememberSaveable { mutableStateOf("") }
    var village by rememberSaveable { mutableStateOf("") }
    var ville by rememberSaveable { mutableStateOf("") }
    var latitude by rememberSaveable { mutableStateOf<Double?>(null) }
    var longitude by rememberSaveable { mutableStateOf<Double?>(null) }
    var nameError by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(parcelleId) {
        // Returning when already loaded stops a rerun after recreation from overwriting what the
        // user has typed.
        if (loaded || parcelleId == null) return@LaunchedEffect
        viewModel.getParcelle(parcelleId)?.let {
            nom = it.nomParcelle
            commune = it.commune
            village = it.village
            ville = it.ville
            latitude = it.latitude
            longitude = it.longitude
        }
        // Set even when getParcelle returns null, which leaves the fields empty and enables the
        // save button.
        loaded = true
    }

    // Does nothing when no provider has a last known location; no fresh fix is requested.
    val takePosition = {
        lastKnownLocation(context)?.let {
            latitude = it.latitude
            longitude = it.longitude
        }
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted -> if (granted.values.any { it }) takePosition() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (parcelleId == null) R.string.parcelle_add else R.string.profile_edit)) },
                navigationIcon = { IconButton(onClick = onBack, content = AddParcelleScreenComposableSingletons.backIcon) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primary) {
                AddParcelleScreenComposableSingletons.terrainIcon()
            }
            // Any edit clears nameError, so the required message disappears as soon as the name
            // changes.
            OutlinedTextField(
                value = nom,
                onValueChange = {
                    nom = it
                    nameError = false
                },
                label = AddParcelleScreenComposableSingletons.nameLabel,
                leadingIcon = AddParcelleScreenComposableSingletons.editIcon,
                isError = nameError,
                supportingText = if (nameError) AddParcelleScreenComposableSingletons.requiredText else null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            PlaceField(commune, { commune = it }, AddParcelleScreenComposableSingletons.communeLabel, NigerGeoCatalog::suggestCommunes)
            PlaceField(village, { village = it }, AddParcelleScreenComposableSingletons.villageLabel, NigerGeoCatalog::suggestVillages)
            // The ville field draws its suggestions from the region list, not from a separate list
            // of towns.
            PlaceField(ville, { ville = it }, AddParcelleScreenComposableSingletons.villeLabel, NigerGeoCatalog::suggestRegions)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // When neither permission is held, both are requested together. A grant of coarse
                // alone still satisfies hasLocationPermission on later taps.
                IconButton(onClick = {
                    if (hasLocationPermission(context)) takePosition()
                    else permissionLauncher.launch(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                }, content = AddParcelleScreenComposableSingletons.takePositionIcon)
                // Copied into locals because delegated state properties cannot be smart-cast. The
                // locals can be checked for null and then used as Double.
                val lat = latitude
                val lon = longitude
                if (lat != null && lon != null) {
                    Text(formatPosition(lat, lon), modifier = Modifier.weight(1f))
                    // Clearing both values hides this position text and its button together.
                    TextButton(onClick = {
                        latitude = null
                        longitude = null
                    }, content = AddParcelleScreenComposableSingletons.clearLocationText)
                }
            }
            Button(
                onClick = {
                    if (nom.isBlank()) {
                        nameError = true
                    } else {
                        // parcelleId is passed through unchanged, null when adding. onDone goes to
                        // save as its completion callback, so navigation is left to the ViewModel.
                        viewModel.save(parcelleId, nom, commune, village, ville, latitude, longitude, onDone)
                    }
                },
                enabled = loaded,
                modifier = Modifier.fillMaxWidth()
            ) { Text(stringResource(R.string.parcelle_save)) }
            // Skip calls onDone directly without saving anything.
            if (isFirstStep) {
                TextButton(onClick = onDone, content = AddParcelleScreenComposableSingletons.skipText)
            }
        }
    }
}

/** A place field; while it has focus, NigerGeoCatalog suggestions show and a tap fills it in. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PlaceField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    suggest: (String, Int) -> NigerGeoCatalog.Suggestions
) {
    // Clearing focus after a chip tap hides the suggestions, which show only while the field is
    // focused.
    val focusManager = LocalFocusManager.current
    var focused by remember { mutableStateOf(false) }
    // Uses remember rather than rememberSaveable, so focus and the suggestion count reset after
    // recreation.
    var limit by remember { mutableIntStateOf(SUGGESTION_STEP) }
    OutlinedTextField(
        value = value,
        onValueChange = {
            onValueChange(it)
            limit = SUGGESTION_STEP
        },
        label = label,
        singleLine = true,
        modifier = Modifier.fillMaxWidth().onFocusChanged { focused = it.isFocused }
    )
    if (focused) {
        // Receives the current text and the cap; after two "more" taps the cap is 9.
        val suggestions = suggest(value, limit)
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            suggestions.items.forEach { place ->
                SuggestionChip(onClick = {
                    onValueChange(place)
                    focusManager.clearFocus()
                }, label = { Text(place) })
            }
        }
        // The "more" button shows only when the catalogue reports further matches beyond the
        // current cap.
        if (suggestions.hasMore) {
            TextButton(onClick = { limit += SUGGESTION_STEP }) { AddParcelleScreenComposableSingletons.moreSuggestionsText() }
        }
    }
}

private fun hasLocationPermission(context: Context): Boolean =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
        // True when either fine or coarse location is granted.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

/** The newest last known location of any provider, or null when the device has none. */
@SuppressLint("MissingPermission")
private fun lastKnownLocation(context: Context): Location? {
    // Callers check permission first: takePosition runs only after hasLocationPermission succeeds
    // or a request is granted.
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // allProviders includes disabled providers. A provider with no fix returns null, which
    // mapNotNull drops. maxByOrNull then picks the most recent fix (time 2000 ms beats 1000 ms)
    // and gives null when none remain.
    return manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
}
