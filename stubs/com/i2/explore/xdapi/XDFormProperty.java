// Stand-in for the repository server's API (not shipped in the jar): a property of a form; the
// value set on it is a query criterion of that form.
package com.i2.explore.xdapi;

public class XDFormProperty {

   final XDForm _frm;
   final String _strDBName;
   /**
    * For a property reached through a pointer: the pointer property of the form; null otherwise.
    */
   private final XDFormProperty _prpPointer;
   private XDValue _valCriterion;

   XDFormProperty( XDForm pfrm, String pstrDBName, XDFormProperty pprpPointer ) {
      _frm = pfrm;
      _strDBName = pstrDBName;
      _prpPointer = pprpPointer;
   }

   public void setXDValue( XDValue pvalCriterion ) {
      _valCriterion = pvalCriterion;
   }

   /**
    * On a pointer property: the named property of the row it points to, whose criterion is
    * matched against that row.
    */
   public XDFormProperty getPointedPrimaryKeyByDBName( String pstrDBName ) {
      XDFormProperty prp = new XDFormProperty( _frm, pstrDBName, this );
      _frm._lstProperties.add( prp );
      return( prp );
   }

   /**
    * True when the stored row meets this property's criterion, or when it has none.
    */
   boolean matches( XDItem pitmStored ) {
      return( _valCriterion == null || _valCriterion.matches( valueOf( pitmStored )));
   }

   private XDValue valueOf( XDItem pitmStored ) {
      if( _prpPointer == null ) {
         return( pitmStored.getXDValue( _strDBName ));
      }
      XDItem itmPointed = _frm._cls._mapStore.get(
                             _prpPointer.valueOf( pitmStored ).getString() );
      return( itmPointed == null ? new XDValue( (String)null ) : itmPointed.getXDValue( _strDBName ));
   }

}
