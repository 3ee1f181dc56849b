/*
 * Contract for holding a Bundle context and moving a step fragment's state into and out of it.
 */
package com.pelbeno.siiopa.setup.wizard.persistence;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface ContextManager {

    Bundle getContext();

    void setContext(Bundle mContext);

    void persistStepContext(Fragment step);

    void loadStepContext(Fragment step);
}
