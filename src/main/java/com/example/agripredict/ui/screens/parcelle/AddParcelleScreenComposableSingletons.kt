/*
 * Holds fixed composable lambdas, icons and text labels, that the add-parcel screen passes into
 * its slots, so a slot gets the same instance on every recomposition. Each lambda reads its text
 * from string resources when it runs, so the current resources decide the wording. The lambdas
 * typed () -> Unit fit plain slots such as labels, icons and navigation icons. The two with a
 * RowScope receiver fit button content. None of them holds state, so they can be used in any order
 * and on any number of screens at once.
 */
package com.example.agripredict.ui.screens.parcelle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.agripredict.R

/**
 * Internal composable lambdas.
 */
internal object AddParcelleScreenComposableSingletons {
  /**
   * Each lambda captures no state, so the single instance held in this object is reused on every
   * composition.
   */
  internal val backIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // This icon has a description, unlike the decorative ones here, so screen readers can
        // announce the back action.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
            stringResource(R.string.back))
      }

  /**
   * The 16 dp padding sits inside the icon's own bounds, so it widens whatever background
   * surrounds it rather than moving the icon.
   */
  internal val terrainIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // A null description keeps this icon out of accessibility output. The white tint needs a
        // dark or coloured background to stay visible.
        Icon(Icons.Filled.Terrain, contentDescription = null, modifier = Modifier.padding(16.dp), tint = Color.White)
      }

  internal val nameLabel:
      @Composable
      (() -> Unit) =
      @Composable {
        // The asterisk marks the name as required. It sits outside the string resource, so it is
        // never translated.
        Text(stringResource(R.string.parcelle_name) + " *")
      }

  internal val editIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // With a null description, screen readers skip this icon, so the slot it fills must get
        // its meaning from nearby text.
        Icon(Icons.Filled.Edit, contentDescription = null)
      }

  internal val requiredText:
      @Composable
      (() -> Unit) =
      @Composable {
        // Like the labels, this text comes from a resource, so it changes with the app's language
        // and not with the field it marks.
        Text(stringResource(R.string.field_required))
      }

  internal val communeLabel:
      @Composable
      (() -> Unit) =
      @Composable {
        // Unlike nameLabel, this label and the village and ville labels carry no asterisk, so
        // these fields are shown as optional.
        Text(stringResource(R.string.parcelle_commune))
      }

  internal val villageLabel:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_village))
      }

  internal val villeLabel:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_ville))
      }

  internal val takePositionIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // This icon gets a description from parcelle_take_position, so the action is announced
        // even when the icon stands alone without text.
        Icon(
            imageVector = Icons.Filled.MyLocation,
            contentDescription = stringResource(R.string.parcelle_take_position)
          )
      }

  /**
   * The RowScope receiver lets this fill a Row-based slot such as button content. The error colour
   * marks clearing the location as destructive.
   */
  internal val clearLocationText:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_clear_location), color = MaterialTheme.colorScheme.error)
      }

  internal val skipText:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        // The outline colour gives skipping lower emphasis than the main actions.
        Text(stringResource(R.string.parcelle_skip), style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.outline)
      }

  internal val moreSuggestionsText:
      @Composable
      (() -> Unit) =
      @Composable {
        // It has no RowScope receiver, unlike skipText, so it fits slots that take a plain () ->
        // Unit rather than button content.
        Text(stringResource(R.string.parcelle_more_suggestions))
      }
}
