package com.example.agripredict.ui.screens.alerts

/** Filter by gravity (severity) for alerts */
enum class AlertGravityFilter { ALL, HIGH, MEDIUM, LOW }
