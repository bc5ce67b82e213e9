/*
 * Wraps the upstream preferences flow so each snapshot becomes a language-specific knowledge base
 * version via KnowledgeBaseVersionCollector.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KnowledgeBaseVersionFlow(
    private val upstream: Flow<Preferences>,
    private val dynamicKey: Preferences.Key<String>,
    private val normalizedLanguage: String
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Both values are passed unchanged, so the French fallback only applies when the language
        // is exactly "fr".
        upstream.collect(
            KnowledgeBaseVersionCollector(
                collector,
                dynamicKey,
                normalizedLanguage
            )
        )
    }
}
