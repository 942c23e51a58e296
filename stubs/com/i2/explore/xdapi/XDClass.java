// Stand-in for the repository server's API (not shipped in the jar): a class of the schema, with
// its parent, its own properties and the edit hook registered on it.
package com.i2.explore.xdapi;

import java.util.List;
import java.util.Map;

import com.i2.explore.xdcfapi.XDCFConnection;
import com.i2.explore.xdcfapi.XDCFEdit;

public class XDClass {

   final XDCFConnection _conn;
   /**
    * Every stored row of the connection, by object name.
    */
   final Map<String, XDItem> _mapStore;
   final XDClass _clsParent;
   final List<String> _lstPropertyNames;
   final XDCFEdit _edit;

   public XDClass( XDCFConnection pconn, Map<String, XDItem> pmapStore, XDClass pclsParent,
                   List<String> plstPropertyNames, XDCFEdit pedit ) {
      _conn = pconn;
      _mapStore = pmapStore;
      _clsParent = pclsParent;
      _lstPropertyNames = plstPropertyNames;
      _edit = pedit;
   }

   /**
    * A fresh form at each call.
    */
   public XDForm getDefaultXDForm() {
      return( new XDForm( this ));
   }

   boolean isA( XDClass pcls ) {
      return( this == pcls || ( _clsParent != null && _clsParent.isA( pcls )));
   }

}
