package com.milador.util.corba;

import com.milador.util.MiladorException;

/**
 * Carries only a message and adds nothing beyond MiladorException.
 */
public class NoAvailableNameServiceException
   extends MiladorException {
   public NoAvailableNameServiceException(String msg) {
      super(msg);
   }
}
