/*
 * Holds the alerts screen's fixed UI fragments as composable lambda values, each created once when
 * the object is first accessed, so every caller passes the same instance to Material slot
 * parameters instead of building a new lambda on each recomposition. None captures outside state.
 * Strings come from stringResource and colors and typography from MaterialTheme when the lambda
 * runs, so each must be invoked inside a composition and picks up the current locale and theme at
 * that moment. Some lambdas declare a LazyItemScope or RowScope receiver and can only be passed
 * where that receiver type is expected.
 */
package com.example.agripredict.ui.screens.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.agripredict.R

/**
 * Lambdas composables sans capture utilisées par l'écran des alertes,
 * partagées sous forme d'instances uniques.
 */
internal object AlertsScreenComposableSingletons {

    /**
     * The string is resolved on each invocation rather than at object creation, so a locale or
     * configuration change is reflected without rebuilding the singleton.
     */
    internal val navAlertsText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.nav_alerts))
    }

    /**
     * The AutoMirrored variant flips horizontally in right-to-left layouts, and the non-null
     * contentDescription lets accessibility services announce the icon's action.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
        )
    }

    /**
     * Its accessibility label reuses the sort prompt string, so the icon is announced with the
     * same wording as the sort action.
     */
    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Sort,
            contentDescription = stringResource(R.string.alerts_sort_by),
        )
    }

    // Options de tri
    internal val sortDateText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_sort_date))
    }

    /**
     * A null contentDescription marks this icon as decorative for accessibility services; the
     * sort-option icons after it follow the same rule.
     */
    internal val calendarIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.CalendarMonth, contentDescription = null)
    }

    /**
     * Shares its composable type with the other sort-option labels, so any of them can fill the
     * same text slot.
     */
    internal val sortGravityText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_sort_gravity))
    }

    internal val warningIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Warning, contentDescription = null)
    }

    internal val sortZoneText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_sort_zone))
    }

    internal val locationIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.LocationOn, contentDescription = null)
    }

    // Filtres
    internal val filterAllText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_filter_all))
    }

    /**
     * contentDescription is passed positionally as null here, and the 16.dp size is set explicitly
     * instead of relying on the slot's default icon size.
     */
    internal val doneIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Done, null, modifier = Modifier.size(16.dp))
    }

    /**
     * The three severity labels have identical shape and differ only in their string resource.
     */
    internal val highText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_high))
    }

    internal val mediumText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_medium))
    }

    internal val lowText: @Composable () -> Unit = {
        Text(stringResource(R.string.alerts_low))
    }

    /**
     * The LazyItemScope receiver lets this be handed straight to a lazy list item as its content,
     * adding a fixed 16.dp vertical gap.
     */
    internal val spacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Vérification du téléphone
    internal val verifyNowText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.phone_verify_now))
    }

    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, whose content is
     * laid out in a Row.
     */
    internal val verifyLaterText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.phone_verify_later))
    }

    /**
     * onErrorContainer is the theme's contrast color for errorContainer surfaces, so this text is
     * legible mainly when drawn on such a background.
     */
    internal val footerReminderText: @Composable () -> Unit = {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            text = stringResource(R.string.phone_verify_footer_reminder),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
    }

    // Badges de canal
    internal val pushBadgeRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 12.dp icon and the 4.dp spacing keep the badge compact; its tint matches the
            // text so both contrast with a secondaryContainer surface.
            Icon(
                imageVector = Icons.Filled.Notifications,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Text(
                text = stringResource(R.string.alerts_push_badge),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
    }

    /**
     * Same layout as the push badge, but with an SMS icon and tertiary container colors, so the
     * two channels differ in both icon and color.
     */
    internal val smsBadgeRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Sms,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.onTertiaryContainer,
            )
            // labelSmall typography keeps this badge text at the same size as the push badge's
            // text.
            Text(
                text = stringResource(R.string.alerts_sms_badge),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onTertiaryContainer,
            )
        }
    }

    // État vide
    internal val notificationsNoneIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.NotificationsNone,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            tint = Color(0xFF4CAF50),
        )
    }
}
