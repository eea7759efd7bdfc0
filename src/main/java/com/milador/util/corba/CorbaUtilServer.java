package com.milador.util.corba;

import com.milador.corba.ServantException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CorbaUtilServer {
   /**
    * Wraps any throwable into a ServantException whose message holds the full stack trace text.
    */
   public static ServantException createServantException(Throwable originatingException) {
      ByteArrayOutputStream stackTrace = new ByteArrayOutputStream();
      originatingException.printStackTrace(new PrintStream(stackTrace));

      // the stack trace is passed on to the client inside the exception
      return new ServantException(
         "ServantException stack trace:\n"
         + stackTrace.toString()
      );      
   }
}
