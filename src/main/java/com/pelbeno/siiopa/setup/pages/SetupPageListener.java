/*
 * Callback used to report that a setup page has been completed.
 */
package com.pelbeno.siiopa.setup.pages;

public interface SetupPageListener {

    void notifyPageCompleted();
}
