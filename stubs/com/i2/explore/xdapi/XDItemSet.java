// Stand-in for the repository server's API (not shipped in the jar): the rows of a form, loaded by
// a query or added by hand, and written back by executeEdit, which fires the classes' hooks.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDItemSet {

   private static int _iLastObjectNumber = 0;

   private final XDForm _frm;
   private final List<XDItem> _lstItems = new ArrayList<XDItem>();
   private int _iBatchSize = 100;
   private int _iTotalItemCount = 0;

   XDItemSet( XDForm pfrm ) {
      _frm = pfrm;
   }

   public void insertRowAtBeginning() {
      _lstItems.add( 0, new XDItem( _frm, null ));
   }

   /**
    * Binds the row to a stored row.
    */
   public void setXDObject( int piIndex, XDItem pitmStored ) {
      _lstItems.get( piIndex )._strObjectName = pitmStored._strObjectName;
   }

   /**
    * Loads the stored values of the row's object into it.
    */
   public void fetchValues( int piIndex ) {
      XDItem itm = _lstItems.get( piIndex );
      itm._mapValues.putAll( _frm._cls._mapStore.get( itm._strObjectName )._mapValues );
   }

   public XDItem getXDItem( int piIndex ) {
      return( _lstItems.get( piIndex ));
   }

   /**
    * -1 loads every matching row.
    */
   public void setBatchSize( int piBatchSize ) {
      _iBatchSize = piBatchSize;
   }

   /**
    * Loads the first batch of the stored rows of the class and its subclasses that meet every
    * criterion of the form, and returns how many rows meet them.
    */
   public int executeQuery() {
      _lstItems.clear();
      _iTotalItemCount = 0;
      for( XDItem itmStored : _frm._cls._mapStore.values() ) {
         if( itmStored._frm._cls.isA( _frm._cls ) && matches( itmStored )) {
            if( _iBatchSize < 0 || _iTotalItemCount < _iBatchSize ) {
               _lstItems.add( itmStored.copy( _frm ));
            }
            _iTotalItemCount++;
         }
      }
      return( _iTotalItemCount );
   }

   private boolean matches( XDItem pitmStored ) {
      for( XDFormProperty prp : _frm._lstProperties ) {
         if( !prp.matches( pitmStored )) {
            return( false );
         }
      }
      return( true );
   }

   public int getTotalItemCount() {
      return( _iTotalItemCount );
   }

   public void setEditOperation( XDEditOperationENC penumEditOperation ) {
      for( XDItem itm : _lstItems ) {
         itm.setEditOperation( penumEditOperation );
      }
   }

   /**
    * Inserts each new row that has no edit operation, and modifies or deletes each bound row as
    * its operation says, calling the hook of the row's class as the repository does.
    */
   public void executeEdit() throws XDException {
      for( XDItem itm : _lstItems ) {
         if( itm._enumEditOperation == null && itm._strObjectName == null ) {
            itm._strObjectName = "OBJ" + ( ++_iLastObjectNumber );
            _frm._cls._mapStore.put( itm._strObjectName, itm.copy( _frm ));
            _frm._cls._edit.afterDBInsert( _frm._cls._conn, itm );
         }
         else if( itm._enumEditOperation != null ) {
            XDItem itmStored = _frm._cls._mapStore.get( itm._strObjectName );
            XDClass cls = itmStored._frm._cls;
            XDItem itmBefore = itmStored.copy( itmStored._frm );
            if( itm._enumEditOperation == XDEditOperationENC.MODIFY ) {
               itmStored._mapValues.putAll( itm._mapValues );
               cls._edit.afterDBModify( cls._conn, itmBefore, itmStored.copy( itmStored._frm ));
            }
            else {
               cls._edit.beforeDelete( cls._conn, itmBefore, itmBefore );
               _frm._cls._mapStore.remove( itm._strObjectName );
               cls._edit.afterDBDelete( cls._conn, itmBefore, itmBefore );
            }
         }
      }
   }

}
