/*
 * Callback through which Bus.post delivers each matching event object.
 */
package com.pelbeno.siiopa.setup.wizard.infrastructure;

public interface Subscriber {
    void receive(Object event);
}
