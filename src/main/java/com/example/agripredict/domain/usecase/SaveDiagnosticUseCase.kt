/*
 * Saving a diagnostic result is passed straight to the repository. The invoke operator lets
 * callers call the use case like a function.
 */
package com.example.agripredict.domain.usecase

import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.repository.DiagnosticRepository

class SaveDiagnosticUseCase(
    private val repository: DiagnosticRepository
) {
    suspend operator fun invoke(result: DiagnosticResult) {
        repository.saveDiagnostic(result)
    }
}
