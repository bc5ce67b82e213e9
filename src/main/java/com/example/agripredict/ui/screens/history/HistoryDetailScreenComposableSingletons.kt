/*
 * Holds the history detail screen's title text and back-arrow icon as composable lambdas in an
 * object, so each lambda is created once and reused on every recomposition, while its string is
 * still resolved when it runs.
 */
package com.example.agripredict.ui.screens.history

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.agripredict.R

/**
 * Internal lambda cache for HistoryDetailScreen.
 */
internal object HistoryDetailScreenComposableSingletons {

    val historyDetailTitle: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.history_detail_title))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the back string gives it an
     * accessibility label.
     */
    val historyDetailBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.back)
        )
    }
}
