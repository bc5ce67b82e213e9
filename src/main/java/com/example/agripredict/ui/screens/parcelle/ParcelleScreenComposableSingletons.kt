/*
 * Holds fixed composable lambdas for the parcel list screen: the top-bar title and icons, the card
 * icons, the empty-state button content, and the delete dialog's title and buttons. ParcelleScreen
 * passes them straight into slot parameters, except terrainIcon, which the card calls directly.
 * The lambdas with a RowScope receiver go into Button and TextButton content, and the others fill
 * plain slots. The colours come from MaterialTheme, so they follow whatever scheme the surrounding
 * theme provides.
 */
package com.example.agripredict.ui.screens.parcelle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.agripredict.R

/**
 * Internal composable lambdas.
 */
internal object ParcelleScreenComposableSingletons {
  /**
   * Every value here captures nothing, so one shared instance serves all compositions of the
   * screen.
   */
  internal val deleteTitle:
      @Composable
      (() -> Unit) =
      @Composable {
        // The title is generic. ParcelleScreen puts the parcel's name in the dialog's text slot.
        Text(stringResource(R.string.parcelle_delete_title))
      }

  /**
   * The RowScope receiver matches button content slots in the delete dialog.
   */
  internal val deleteButtonText:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text(stringResource(R.string.action_delete))
      }

  internal val cancelButtonText:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        // This is paired with deleteButtonText in the same dialog. The button it fills only clears
        // the pending parcel, so nothing is deleted.
        Text(stringResource(R.string.action_cancel))
      }

  internal val parcellesTitle:
      @Composable
      (() -> Unit) =
      @Composable {
        Text(stringResource(R.string.parcelle_title))
      }

  internal val backIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // The back button shows only this icon, so its description is what screen readers announce
        // for the action.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription =
            stringResource(R.string.back))
      }

  /**
   * This icon-only action needs a description. It reuses the label shown by the text variant.
   */
  internal val addIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        Icon(Icons.Filled.Add, contentDescription =
            stringResource(R.string.parcelle_add))
      }

  internal val addButtonContent:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        // The description stays null because the text beside it gives the same label. Screen
        // readers would otherwise read it twice.
        Icon(Icons.Filled.Add, contentDescription = null)
        // This sets an 8 dp gap between the icon and the label inside the button's row.
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.parcelle_add))
      }

  internal val terrainIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // In Material 3, onPrimaryContainer is the contrast colour meant for content on a
        // primaryContainer surface.
        val primaryColor = MaterialTheme.colorScheme.onPrimaryContainer
        // The 10 dp padding sets the size of the circle that the card's CircleShape Surface draws
        // around this icon.
        Icon(Icons.Filled.Terrain, contentDescription = null, modifier = Modifier.padding(10.dp), tint = primaryColor)
      }

  internal val editIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // The description reuses the profile_edit string. The primary tint sets edit apart from
        // delete's error tint in the same card.
        Icon(Icons.Filled.Edit,
            contentDescription = stringResource(R.string.profile_edit),
            tint = MaterialTheme.colorScheme.primary)
      }

  internal val deleteIcon:
      @Composable
      (() -> Unit) =
      @Composable {
        // The error tint marks delete as the destructive action next to edit.
        Icon(Icons.Filled.Delete,
            contentDescription = stringResource(R.string.action_delete),
            tint = MaterialTheme.colorScheme.error)
      }
}
