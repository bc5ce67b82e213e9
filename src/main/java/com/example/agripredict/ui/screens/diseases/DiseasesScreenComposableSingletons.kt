/*
 * Keeps each small piece of fixed UI content (a title, labels, icons, a list spacer and a
 * decorative header) as a lambda stored in an object property, so every use gets the same instance
 * instead of a new lambda being built at each call site. Callers pass these properties straight
 * into Material 3 slot parameters such as title, navigationIcon, label or leadingIcon. The lambdas
 * hold no state. They read strings and theme colours only when invoked inside composition, so they
 * follow the current locale and theme.
 */
package com.example.agripredict.ui.screens.diseases

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.agripredict.R

/**
 * Object holding the shared composable lambdas used by [DiseasesScreen].
 */
internal object DiseasesScreenComposableSingletons {
  /**
   * Resolves R.string.nav_diseases at composition time, so the title follows the current locale.
   * The home menu labels its diseases entry with the same string.
   */
  val diseasesTitle: @Composable () -> Unit = {
      Text(text = androidx.compose.ui.res.stringResource(R.string.nav_diseases))
  }
  
  /**
   * The auto-mirrored arrow flips in right-to-left layouts, so "back" still points toward the
   * leading edge.
   */
  val backIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = androidx.compose.ui.res.stringResource(R.string.back)
      )
  }
  
  /**
   * The text comes from R.string.diseases_search and is read each time the slot is composed, never
   * cached.
   */
  val searchLabel: @Composable () -> Unit = {
      Text(text = androidx.compose.ui.res.stringResource(R.string.diseases_search))
  }
  
  /**
   * A null contentDescription leaves the icon unannounced by accessibility services.
   */
  val searchIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }
  
  /**
   * Carries no contentDescription and no modifier, so its size and any click behaviour come from
   * wherever it is placed.
   */
  val closeIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = null)
  }
  
  /**
   * The LazyItemScope receiver lets this spacer be used as a list item, adding a 16dp gap.
   */
  val itemSpacer: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.height(16.dp))
  }
  
  /**
   * Fixed at 16dp instead of the 24dp Material icon default. With a null contentDescription it is
   * decorative only.
   */
  val doneIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Done,
          contentDescription = null,
          modifier = Modifier.size(16.dp)
      )
  }
  
  /**
   * The radial gradient uses its defaults, so it centres on the box and its colours spread evenly
   * from centre to edge: primary at 25% alpha, then tertiary at 15%, then fully transparent at the
   * rim.
   */
  val headerIcon: @Composable () -> Unit = {
      val gradient: Brush = Brush.radialGradient(
          listOf(MaterialTheme.colorScheme.primary.copy(0.25f), MaterialTheme.
          colorScheme.tertiary.copy(0.15f), Color.Transparent)
      )
      Box(
          modifier = Modifier.fillMaxSize().background(gradient),
          contentAlignment = Alignment.Center
      ) {
        // Padding of 24dp on each side keeps the icon inside the glow. Primary at 70% alpha
        // softens it against the gradient.
        Icon(
            imageVector = Icons.Default.Spa,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(24.dp),
            tint = MaterialTheme.colorScheme.primary.copy(0.7f)
        )
      }
  }
}
