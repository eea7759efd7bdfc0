/*
 * Carries a message only; CorbaSmartWrapper raises it when narrowing fails.
 */
package com.milador.util.corba;

import com.milador.util.MiladorException;

public class NarrowException extends MiladorException {
	public NarrowException(String msg) {
		super(msg);
	}
}
