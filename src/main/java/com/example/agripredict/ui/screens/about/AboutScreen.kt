/*
 * Lays out the About page and provides three building blocks for its content: a titled card with
 * an accent-coloured icon, a label-value row and a wrapping row of chips. The title, back icon and
 * body come from AboutScreenComposableSingletons, so this function only places them in the
 * Scaffold.
 */
package com.example.agripredict.ui.screens.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The About screen, built from the lambdas of AboutScreenComposableSingletons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // The content lambda receives the Scaffold's PaddingValues and must apply them to stay clear
    // of the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = AboutScreenComposableSingletons.aboutTitle,
                navigationIcon = { IconButton(onClick = onBack, content = AboutScreenComposableSingletons.backIcon) }
            )
        },
        content = AboutScreenComposableSingletons.aboutContent
    )
}

/**
 * Places a title row above the caller's content in a padded column with 8 dp gaps. The content
 * runs in ColumnScope, so it can use weight or align.
 */
@Composable
fun AboutSectionCard(
    title: String,
    icon: ImageVector,
    accentColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative; screen readers announce the title text beside it.
                Icon(icon, contentDescription = null, tint = accentColor)
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = accentColor
                )
            }
            content()
        }
    }
}

@Composable
fun AboutInfoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TechChipRow(technologies: List<String>) {
    // FlowRow moves chips onto a new line when the width runs out. Only horizontal spacing is set,
    // so the gap between wrapped lines keeps FlowRow's default.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // An empty list draws nothing, leaving an empty FlowRow.
        technologies.forEach {
            Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.secondaryContainer) {
                Text(it, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
            }
        }
    }
}
