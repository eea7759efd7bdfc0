/*
 * Subtype of DatabaseException that carries only a detail message.
 */
package com.milador.util.corba;

public class DatabaseCommunicationException extends DatabaseException {
   public DatabaseCommunicationException(String details) {
      super(details);
   }
}
