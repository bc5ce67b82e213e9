package com.example.agripredict.ui.screens.alerts

/** Sort criteria for alerts */
enum class AlertSortOption { DATE, GRAVITY, ZONE }
