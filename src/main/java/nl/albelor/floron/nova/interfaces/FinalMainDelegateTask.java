package nl.albelor.floron.nova.interfaces;

/**
 * Callback methode bij completie van een task
 */
public interface FinalMainDelegateTask {
    /**
     * Reports only whether the task succeeded, with no description.
     */
    void taskCompletionResult(boolean truefalse);

    /**
     * Same as above, with a description of the outcome for the caller.
     */
    void taskCompletionResult(boolean truefalse, String omschrijving);
}
