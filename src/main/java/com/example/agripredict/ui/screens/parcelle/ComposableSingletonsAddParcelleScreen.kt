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
internal object `ComposableSingletons$AddParcelleScreenKt` {
  /**
   * Each lambda captures no state, so the single instance held in this object is reused on every
   * composition.
   */
  internal val lambda_1498720927:
      @Composable
      (() -> Unit) =
      @Composable {
        // This icon has a description, unlike the decorative ones here, so screen readers can
        // announce the back action.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
            stringResource(R.string.back))
      }

  internal val lambda_1885273255:
      @Composable
      (() -> Unit) =
      @Composable {
        // A null description keeps this icon out of accessibility output. The white tint needs a
        // dark or coloured background to stay visible.
        Icon(Icons.Filled.Terrain, contentDescription = null, modifier = Modifier.padding(16.dp), tint = Color.White)
      }

  internal val lambda_661166556:
      @Composable
      (() -> Unit) =
      @Composable {
        // The asterisk marks the name as required. It sits outside the string resource, so it is
        // never translated.
        Text(stringResource(R.string.parcelle_name) + " *")
      }

  internal val lambda_393758430:
      @Composable
      (() -> Unit) =
      @Composable {
        Icon(Icons.Filled.Edit, contentDescription = null)
      }

  internal val lambda_1124236113:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.field_required))
      }

  internal val lambda_1311541150:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_commune))
      }

  internal val lambda_1533653579:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_village))
      }

  internal val lambda_502192362:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_ville))
      }

  internal val lambda_1441232403:
      @Composable
      (() -> Unit) =
      @Composable {
        Icon(
            imageVector = Icons.Filled.MyLocation,
            contentDescription = stringResource(R.string.parcelle_take_position)
          )
      }

  /**
   * The RowScope receiver lets this fill a Row-based slot such as button content. The error colour
   * marks clearing the location as destructive.
   */
  internal val lambda_77400098:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_clear_location), color = MaterialTheme.colorScheme.error)
      }

  internal val lambda_1908918202:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        // The outline colour gives skipping lower emphasis than the main actions.
        Text(stringResource(R.string.parcelle_skip), style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.outline)
      }

  internal val lambda_399149017:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_more_suggestions))
      }
}
