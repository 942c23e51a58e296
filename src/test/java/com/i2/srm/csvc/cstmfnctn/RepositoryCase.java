package com.i2.srm.csvc.cstmfnctn;

import static org.junit.Assert.assertEquals;

import org.junit.Before;

import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdcfapi.XDCFConnection;

/**
 * Opens the stand-in repository on the shipped schema and edits and reads its rows as a client
 * does, so that the registered hooks fire. Values are strings, or rows for pointers.
 */
public abstract class RepositoryCase {

   /**
    * Reopened before each test. flag() expects exactly one row per ID, so rows from one test must
    * not carry over to the next.
    */
   protected XDCFConnection conn;

   @Before
   public void open() throws XDException {
      conn = new XDCFConnection( "schema.txt" );
   }

   /**
    * Arguments alternate property name and value. An odd count throws
    * ArrayIndexOutOfBoundsException in setValues. Returns the row at index 0 once it is written.
    */
   protected XDItem insert( String pstrClass, Object... paobjNamesAndValues ) throws XDException {
      XDItemSet set = conn.getXDClassByDBName( pstrClass ).getDefaultXDForm().getXDItemSet();
      set.insertRowAtBeginning();
      setValues( set.getXDItem( 0 ), paobjNamesAndValues );
      set.executeEdit();
      return( set.getXDItem( 0 ));
   }

   /**
    * A row whose only value is its ID, for the classes that the tests' flags live on.
    */
   protected XDItem item( String pstrClass, String pstrItemId ) throws XDException {
      return( insert( pstrClass, "CDM_ITEM_ID", pstrItemId ));
   }

   protected void modify( String pstrClass, XDItem pitm, Object... paobjNamesAndValues )
      throws XDException {
      edit( pstrClass, pitm, XDEditOperationENC.MODIFY, paobjNamesAndValues );
   }

   protected void delete( String pstrClass, XDItem pitm ) throws XDException {
      edit( pstrClass, pitm, XDEditOperationENC.DELETE );
   }

   /**
    * Binds a new row to the stored object the item names and fetches its stored values. The pairs
    * given then overwrite only their own properties, and the operation is set last, just before
    * the edit runs.
    */
   private void edit( String pstrClass, XDItem pitm, XDEditOperationENC penumOperation,
                      Object... paobjNamesAndValues ) throws XDException {
      XDItemSet set = conn.getXDClassByDBName( pstrClass ).getDefaultXDForm().getXDItemSet();
      set.insertRowAtBeginning();
      // A pointer value's text is the object name, so this turns the item into its stored object.
      set.setXDObject( 0, conn.getXDObject( new XDValue( pitm ).getString() ));
      set.fetchValues( 0 );
      setValues( set.getXDItem( 0 ), paobjNamesAndValues );
      set.getXDItem( 0 ).setEditOperation( penumOperation );
      set.executeEdit();
   }

   /**
    * Two rows of the class point at one item: the item's flag stays true when one is deleted,
    * turns false when the other moves to a second item, which turns true, and false when that row
    * is deleted. A row with no pointer changes no flag until its pointer is set, and clearing that
    * pointer again recounts the item it named.
    */
   protected void assertFlagFollowsPointer( String pstrClass, String pstrPointer,
                                            String pstrItemClass, String pstrFlag )
      throws XDException {
      XDItem itmFirst = item( pstrItemClass, "I-1" );
      XDItem itmSecond = item( pstrItemClass, "I-2" );
      XDItem itmA = insert( pstrClass, pstrPointer, itmFirst );
      XDItem itmB = insert( pstrClass, pstrPointer, itmFirst );
      assertEquals( "true", flag( pstrItemClass, "I-1", pstrFlag ));

      delete( pstrClass, itmB );
      assertEquals( "true", flag( pstrItemClass, "I-1", pstrFlag ));

      modify( pstrClass, itmA, pstrPointer, itmSecond );
      assertEquals( "false", flag( pstrItemClass, "I-1", pstrFlag ));
      assertEquals( "true", flag( pstrItemClass, "I-2", pstrFlag ));

      delete( pstrClass, itmA );
      assertEquals( "false", flag( pstrItemClass, "I-2", pstrFlag ));

      // A row with no pointer. At this point I-1 has no row, and its flag is false.
      XDItem itmEmpty = insert( pstrClass );
      modify( pstrClass, itmEmpty, pstrPointer, itmFirst );
      assertEquals( "true", flag( pstrItemClass, "I-1", pstrFlag ));
      modify( pstrClass, itmEmpty, pstrPointer, null );
      assertEquals( "false", flag( pstrItemClass, "I-1", pstrFlag ));
      delete( pstrClass, itmEmpty );
   }

   /**
    * The rows of the class whose properties equal the values given.
    */
   protected XDItemSet query( String pstrClass, Object... paobjNamesAndValues ) {
      XDForm frm = conn.getXDClassByDBName( pstrClass ).getDefaultXDForm();
      // Pairs of name and criterion, as in insert. Criteria not given stay unset on this fresh
      // form.
      for( int i = 0; i < paobjNamesAndValues.length; i += 2 ) {
         frm.getXDFormPropertyByDBName( (String)paobjNamesAndValues[i] )
            .setXDValue( value( paobjNamesAndValues[i + 1] ));
      }
      frm.getXDItemSet().executeQuery();
      return( frm.getXDItemSet() );
   }

   /**
    * A flag of the one item of that class and ID, read back with a query.
    */
   protected String flag( String pstrClass, String pstrItemId, String pstrFlag ) {
      // Exactly one row must match, so a duplicate ID fails the test rather than reading an
      // arbitrary row. The flag is null when never written.
      XDItemSet set = query( pstrClass, "CDM_ITEM_ID", pstrItemId );
      assertEquals( 1, set.getTotalItemCount() );
      return( get( set.getXDItem( 0 ), pstrFlag ));
   }

   protected static String get( XDItem pitm, String pstrDBName ) {
      return( pitm.getXDValue( pitm.getXDForm().getXDFormPropertyByDBName( pstrDBName ))
                  .getString() );
   }

   private static void setValues( XDItem pitm, Object[] paobjNamesAndValues ) {
      for( int i = 0; i < paobjNamesAndValues.length; i += 2 ) {
         pitm.setXDValue( pitm.getXDForm().getXDFormPropertyByDBName(
                             (String)paobjNamesAndValues[i] ),
                          value( paobjNamesAndValues[i + 1] ));
      }
   }

   private static XDValue value( Object pobj ) {
      // Only XDItem and String are accepted; anything else throws ClassCastException. A null
      // becomes a null string value, which is how the tests clear a pointer.
      return( pobj instanceof XDItem ? new XDValue( (XDItem)pobj ) : new XDValue( (String)pobj ));
   }

}
