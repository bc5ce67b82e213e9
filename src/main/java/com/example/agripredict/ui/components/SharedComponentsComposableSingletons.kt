/*
 * Holds a composable lambda that draws the filled Healing icon with 6 dp padding and no content
 * description, so accessibility services treat it as decorative. The colour is read from
 * MaterialTheme at each composition.
 */
package com.example.agripredict.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Healing
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SharedComponentsComposableSingletons {
  // Healing icon tinted with the theme's primary colour
  val healingIcon: @Composable () -> Unit = {
    Icon(
          imageVector = Icons.Filled.Healing,
          contentDescription = null,
          modifier = Modifier.padding(6.dp),
          tint = MaterialTheme.colorScheme.primary
        )
  }
}
