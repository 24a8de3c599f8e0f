/*
 * Callback with no arguments, asking the implementer to refresh.
 */
package com.gallebex.pharmadeal.common;

public interface OnRefreshListener {
	public void OnRefresh();
}
