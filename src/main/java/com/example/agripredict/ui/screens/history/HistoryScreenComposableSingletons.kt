/*
 * Keeps the history screen's fixed composable pieces as object fields: the title, back, search and
 * close icons, the delete dialog texts, a list spacer, an empty icon and the retry button content.
 * Each lambda is therefore created once, and the same instance is passed on every recomposition.
 * String resources and theme colors are read only when a lambda runs, so locale and theme changes
 * still show. The receiver types LazyItemScope and RowScope fix which content slots a lambda can
 * fill.
 */
package com.example.agripredict.ui.screens.history

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object HistoryScreenComposableSingletons {

    val historyTitle: @Composable () -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_title))
    }

    val historyBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.back)
        )
    }

    val historySearchText: @Composable () -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_search))
    }

    /**
     * A null contentDescription marks this icon as decorative, so accessibility services skip it;
     * closeIcon works the same way.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
    }

    /**
     * The LazyItemScope receiver lets this be passed as item content in a lazy list, where it adds
     * 16 dp of vertical space.
     */
    val itemSpacer: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * Uses the theme's error color at full opacity, unlike deleteIconWithTint, which uses 70
     * percent.
     */
    val deleteForeverIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.DeleteForever,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    val deleteText: @Composable () -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_delete))
    }

    val deleteConfirmText: @Composable () -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_delete_confirm))
    }

    /**
     * Composes nothing, for slots that need a non-null lambda but should stay empty.
     */
    val emptyLambda: @Composable () -> Unit = {}

    /**
     * Shows the same text as deleteText, but with a RowScope receiver, so it fits Material3 button
     * content slots, which take RowScope lambdas.
     */
    val deleteTextButton: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_delete))
    }

    val cancelTextButton: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.cancel))
    }

    /**
     * Alpha 0.7f softens the error color; unlike deleteForeverIcon, this icon has an accessibility
     * label.
     */
    val deleteIconWithTint: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.history_delete),
            tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
        )
    }

    /**
     * Fills its parent, then insets 24 dp on every side, so in a 120 dp box the drawn icon is 72
     * dp wide; the tint is the primary color at 60 percent opacity.
     */
    val historyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
        )
    }

    /**
     * The enclosing Row lays out the icon, an 8 dp gap, then the retry label, in that order.
     */
    val retryButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = androidx.compose.ui.res.stringResource(id = com.example.agripredict.R.string.retry))
    }
}
