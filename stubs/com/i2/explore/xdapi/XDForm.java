// Stand-in for the repository server's API (not shipped in the jar): a class's form, with its
// properties (the parent classes' included) and the item set that queries and edits its rows.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDForm {

   final XDClass _cls;
   final List<XDFormProperty> _lstProperties = new ArrayList<XDFormProperty>();
   private final XDItemSet _set = new XDItemSet( this );

   XDForm( XDClass pcls ) {
      _cls = pcls;
      for( XDClass cls = pcls; cls != null; cls = cls._clsParent ) {
         for( String strDBName : cls._lstPropertyNames ) {
            _lstProperties.add( new XDFormProperty( this, strDBName, null ));
         }
      }
   }

   /**
    * Null when the class has no such property.
    */
   public XDFormProperty getXDFormPropertyByDBName( String pstrDBName ) {
      for( XDFormProperty prp : _lstProperties ) {
         if( prp._strDBName.equals( pstrDBName )) {
            return( prp );
         }
      }
      return( null );
   }

   public XDItemSet getXDItemSet() {
      return( _set );
   }

}
