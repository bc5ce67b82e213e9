/*
 * Tells whether verification serves account recovery or linking the device for cloud sync.
 */
package com.example.agripredict.ui.screens.auth

enum class VerificationMode {
    ACCOUNT_RECOVERY,
    CLOUD_SYNC,
}
