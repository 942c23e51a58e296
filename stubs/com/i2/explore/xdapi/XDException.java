// Stand-in for the repository server's API (not shipped in the jar): the error its calls throw.
package com.i2.explore.xdapi;

public class XDException extends Exception {

   public XDException( String pstrMessage, Throwable pexCause ) {
      super( pstrMessage, pexCause );
   }

}
