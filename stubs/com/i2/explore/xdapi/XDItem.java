// Stand-in for the repository server's API (not shipped in the jar): one row of an item set, or a
// stored row, named by its object name once it is stored.
package com.i2.explore.xdapi;

import java.util.HashMap;
import java.util.Map;

public class XDItem {

   final XDForm _frm;
   String _strObjectName;
   final Map<String, XDValue> _mapValues = new HashMap<String, XDValue>();
   XDEditOperationENC _enumEditOperation;

   XDItem( XDForm pfrm, String pstrObjectName ) {
      _frm = pfrm;
      _strObjectName = pstrObjectName;
   }

   public XDForm getXDForm() {
      return( _frm );
   }

   /**
    * Never null: an unset property gives a value whose isNull() is true.
    */
   public XDValue getXDValue( XDFormProperty pprp ) {
      return( getXDValue( pprp._strDBName ));
   }

   XDValue getXDValue( String pstrDBName ) {
      XDValue val = _mapValues.get( pstrDBName );
      return( val == null ? new XDValue( (String)null ) : val );
   }

   public void setXDValue( XDFormProperty pprp, XDValue pvalValue ) {
      _mapValues.put( pprp._strDBName, pvalValue );
   }

   public void setEditOperation( XDEditOperationENC penumEditOperation ) {
      _enumEditOperation = penumEditOperation;
   }

   /**
    * A copy of this row's name and values, seen through the given form.
    */
   XDItem copy( XDForm pfrm ) {
      XDItem itm = new XDItem( pfrm, _strObjectName );
      itm._mapValues.putAll( _mapValues );
      return( itm );
   }

}
