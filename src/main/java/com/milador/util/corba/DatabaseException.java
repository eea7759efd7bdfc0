package com.milador.util.corba;

import com.milador.util.MiladorException;

/**
 * Carries only a detail message, passed unchanged to MiladorException.
 */
public class DatabaseException extends MiladorException {
   public DatabaseException(String details) {
      super(details);
   }
}
