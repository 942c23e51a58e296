// Stand-in for the repository server's API (not shipped in the jar): a property's value, kept as
// text; on a form property it is a query criterion.
package com.i2.explore.xdapi;

import java.time.LocalDate;

public class XDValue {

   private final String _strText;

   public XDValue( String pstrText ) {
      _strText = pstrText;
   }

   public XDValue( boolean pboolValue ) {
      this( String.valueOf( pboolValue ));
   }

   /**
    * A pointer to a stored row: its object name.
    */
   public XDValue( XDItem pitm ) {
      this( pitm._strObjectName );
   }

   public String getString() {
      return( _strText );
   }

   public boolean isNull() {
      return( _strText == null );
   }

   public boolean equals( Object pobj ) {
      return( pobj instanceof XDValue
              && java.util.Objects.equals( _strText, ((XDValue)pobj)._strText ));
   }

   public int hashCode() {
      return( java.util.Objects.hashCode( _strText ));
   }

   /**
    * Criteria: "a | b" either, "!v" anything but v, ">v" greater, "@" no value, otherwise equal;
    * "@SYSDATE" is today as yyyy-MM-dd.
    */
   boolean matches( XDValue pval ) {
      for( String strCriterion : _strText.split( "\\|" )) {
         if( matches( strCriterion.trim().replace( "@SYSDATE", LocalDate.now().toString() ),
                      pval._strText )) {
            return( true );
         }
      }
      return( false );
   }

   private static boolean matches( String pstrCriterion, String pstrValue ) {
      if( pstrCriterion.startsWith( "!" )) {
         return( !matches( pstrCriterion.substring( 1 ), pstrValue ));
      }
      if( pstrCriterion.startsWith( ">" )) {
         return( pstrValue != null && pstrValue.compareTo( pstrCriterion.substring( 1 )) > 0 );
      }
      if( pstrCriterion.equals( "@" )) {
         return( pstrValue == null );
      }
      return( pstrCriterion.equals( pstrValue ));
   }

}
