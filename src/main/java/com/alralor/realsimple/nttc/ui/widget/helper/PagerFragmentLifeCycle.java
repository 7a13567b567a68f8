/*
 * Empty interface: it declares no methods, so implementing it requires nothing.
 */
package com.alralor.realsimple.nttc.ui.widget.helper;

public interface PagerFragmentLifeCycle {
}
