// Stand-in for the repository server's API (not shipped in the jar): an edit hook that does
// nothing; a hook overrides what it needs.
package com.i2.explore.xdcfapi;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

public class XDCFDefaultEdit implements XDCFEdit {

   public void afterDBInsert( XDCFConnection pconn, XDItem pitmInserted ) throws XDException {
   }

   public void afterDBModify( XDCFConnection pconn, XDItem pitmBefore, XDItem pitmAfter )
      throws XDException {
   }

   public void beforeDelete( XDCFConnection pconn, XDItem pitmToDelete, XDItem pitmOld )
      throws XDException {
   }

   public void afterDBDelete( XDCFConnection pconn, XDItem pitmToDelete, XDItem pitmDeleted )
      throws XDException {
   }

}
