/*
 * Callback pair for one request: the raw response text, or a failure.
 */
package prosperous.kabimba.service;

public interface ServiceListener {
    void OnSuccess(String result);
    void OnFailed();
}
