/*
 * Contract with a single no-argument, no-result method, dispose.
 */
package com.pelbeno.siiopa.setup.wizard.infrastructure;

public interface Disposable {
    void dispose();
}
