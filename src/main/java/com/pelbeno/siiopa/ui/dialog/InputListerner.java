/*
 * Callback that receives the input dialog together with the value it produced.
 */
package com.pelbeno.siiopa.ui.dialog;

import com.pelbeno.siiopa.dialog.SiiopaInputDialog;

public interface InputListerner {

	public void dataInputted(SiiopaInputDialog dialog, Object obj);

}
