// Stand-in for the repository server's API (not shipped in the jar): an edit hook, registered on
// a class and called when one of its rows is inserted, modified or deleted.
package com.i2.explore.xdcfapi;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

public interface XDCFEdit {

   void afterDBInsert( XDCFConnection pconn, XDItem pitmInserted ) throws XDException;

   void afterDBModify( XDCFConnection pconn, XDItem pitmBefore, XDItem pitmAfter )
      throws XDException;

   void beforeDelete( XDCFConnection pconn, XDItem pitmToDelete, XDItem pitmOld )
      throws XDException;

   void afterDBDelete( XDCFConnection pconn, XDItem pitmToDelete, XDItem pitmDeleted )
      throws XDException;

}
