package pt.keymaster.fo.media.capture

// UI state representation for the capture screen.
// Represents the high level states we display to the user.
enum class UiState {
    IDLE,
    RECORDING,
    FINALIZED,
    /**
     * RECOVERY has no branch in updateUi, so it only logs an error.
     */
    RECOVERY
}
