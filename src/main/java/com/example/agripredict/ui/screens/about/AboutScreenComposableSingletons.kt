/*
 * Builds the About screen's composable content as stored lambda values, so each is created once
 * and handed around by reference. aboutContent receives the scaffold's inner padding and lays out
 * one scrolling, centered column: a circular badge drawn by ecoIcon, the app name, version and
 * description, then four AboutSectionCard sections whose bodies are projectRows, authorRows,
 * techChips and aiModelRows, and finally a footer. aboutTitle and backIcon are standalone title
 * and icon lambdas for use outside that column. Every visible text except the technology names is
 * read with stringResource, which only works inside composition, so each value must stay a
 * composable lambda rather than a precomputed string.
 */
package com.example.agripredict.ui.screens.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.agripredict.R

/** Composable lambdas shared by the About screen. */
object AboutScreenComposableSingletons {
  /**
   * Resolves the About label through stringResource, so it follows the current locale whenever it
   * recomposes.
   */
  internal val aboutTitle: @Composable () -> Unit =
    {
      Text(text = stringResource(id = R.string.nav_about))
    }

  /**
   * The auto-mirrored arrow flips under right-to-left layouts, and unlike ecoIcon it carries a
   * content description that accessibility services can announce.
   */
  internal val backIcon: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(id = R.string.back)
      )
    }

  /**
   * A null contentDescription marks the icon as decorative; fillMaxSize fills the 96 dp Surface in
   * aboutContent and the 20 dp padding on each side leaves a 56 dp icon area (96 - 2 × 20).
   */
  internal val ecoIcon: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Filled.Eco,
        contentDescription = null,
        modifier = Modifier.fillMaxSize().padding(20.dp),
        tint = Color(0xFF2E7D32)
      )
    }

  /**
   * The ColumnScope receiver is what lets this value be passed straight as AboutSectionCard
   * content; rows render in the order written.
   */
  internal val projectRows: @Composable ColumnScope.() -> Unit =
    {
      AboutInfoRow(
        label = stringResource(id = R.string.about_project_type),
        value = stringResource(id = R.string.about_project_type_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_university),
        value = stringResource(id = R.string.about_university_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_year),
        value = stringResource(id = R.string.about_year_value)
      )
    }

  /**
   * Two label and value rows, read from string resources like the project rows.
   */
  internal val authorRows: @Composable ColumnScope.() -> Unit =
    {
      AboutInfoRow(
        label = stringResource(id = R.string.about_author),
        value = stringResource(id = R.string.about_author_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_supervisor),
        value = stringResource(id = R.string.about_supervisor_value)
      )
    }

  /**
   * These names are literal strings, not resources, so they are not translated; the list order is
   * the order handed to TechChipRow.
   */
  internal val techChips: @Composable ColumnScope.() -> Unit =
    {
      TechChipRow(
        technologies = listOf(
          "Kotlin",
          "Jetpack Compose",
          "Room DB",
          "TensorFlow Lite",
          "MobileNetV2",
          "Material 3",
        )
      )
    }

  /**
   * Four label and value rows for the AI section, all read from string resources.
   */
  internal val aiModelRows: @Composable ColumnScope.() -> Unit =
    {
      AboutInfoRow(
        label = stringResource(id = R.string.about_model),
        value = stringResource(id = R.string.about_model_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_classes),
        value = stringResource(id = R.string.about_classes_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_crops),
        value = stringResource(id = R.string.about_crops_value)
      )
      AboutInfoRow(
        label = stringResource(id = R.string.about_accuracy),
        value = stringResource(id = R.string.about_accuracy_value)
      )
    }

  /**
   * Modifier order matters here: padding(innerPadding) sits outside verticalScroll so the scaffold
   * insets stay fixed, while the later 16 dp padding sits inside the scroll and moves with the
   * content.
   */
  internal val aboutContent: @Composable (PaddingValues) -> Unit =
    { innerPadding: PaddingValues ->
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(innerPadding)
          .verticalScroll(rememberScrollState())
          .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        Spacer(modifier = Modifier.height(16.dp))
        // The Surface paints the background and clips its content to the circle; ecoIcon is passed
        // by reference as that content.
        Surface(
          modifier = Modifier.size(96.dp),
          shape = CircleShape,
          color = Color(0xFFE8F5E9),
          content = ecoIcon
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
          text = stringResource(id = R.string.app_name),
          style = MaterialTheme.typography.headlineMedium,
          fontWeight = FontWeight.Bold,
          color = Color(0xFF2E7D32)
        )
        Text(
          text = stringResource(id = R.string.about_version),
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
          text = stringResource(id = R.string.about_description),
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center
        )
        // Spacing follows one pattern: 24 dp before and after the group of cards, 12 dp between
        // neighbouring cards.
        Spacer(modifier = Modifier.height(24.dp))
        AboutSectionCard(
          title = stringResource(id = R.string.about_project_title),
          icon = Icons.Filled.School,
          accentColor = Color(0xFF1565C0),
          content = projectRows
        )
        Spacer(modifier = Modifier.height(12.dp))
        AboutSectionCard(
          title = stringResource(id = R.string.about_author_title),
          icon = Icons.Filled.Person,
          accentColor = Color(0xFF6A1B9A),
          content = authorRows
        )
        Spacer(modifier = Modifier.height(12.dp))
        AboutSectionCard(
          title = stringResource(id = R.string.about_tech_title),
          icon = Icons.Filled.Code,
          accentColor = Color(0xFFE65100),
          content = techChips
        )
        Spacer(modifier = Modifier.height(12.dp))
        AboutSectionCard(
          title = stringResource(id = R.string.about_ai_title),
          icon = Icons.Filled.Psychology,
          accentColor = Color(0xFF00838F),
          content = aiModelRows
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The footer is smaller, centered and italic to set it apart from the card text above.
        Text(
          text = stringResource(id = R.string.about_footer),
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
          fontStyle = FontStyle.Italic
        )
        // A 32 dp bottom gap keeps the footer off the very end of the scrollable area.
        Spacer(modifier = Modifier.height(32.dp))
      }
    }
}
