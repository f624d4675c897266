/*
 * Callback interface through which a finished thread reports itself to a listener.
 */
package nl.albelor.floron.nova.util;

public interface ThreadCompleteListener {
  void notifyOfThreadComplete(final Thread thread);
}
