/*
 * Callback contract for a download task: a result with or without a description, plus a separate
 * finished notification.
 */
package nl.albelor.floron.nova.interfaces;

public interface SoortgroepenDownloadTaskDelegate {
    void taskSoortgroepenDownloadCompletionResult(boolean truefalse);

    void taskSoortgroepenDownloadCompletionResult(boolean truefalse, String omschrijving);

    void taskSoortgroepenDownloadCompletionResultFinished(boolean truefalse);
}
