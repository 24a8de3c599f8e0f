/*
 * Callback asking the implementer to advance past the given page position.
 */
package com.gallebex.pharmadeal.common;

public interface GoNextListener {
	public void goNext(int currentPos);
}
