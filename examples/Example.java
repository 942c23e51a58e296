// Inserts a supplier item and an accessory pointing at it, then deletes the accessory: the
// Accessory hook sets CSM_HAS_ACCESSORY true, then false. Run against target/classes (README).
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdcfapi.XDCFConnection;

public class Example {

   public static void main( String[] pastrArgs ) throws Exception {
      // Each connection reads schema.txt from the class path and starts with an empty store, so
      // the rows below exist only inside this connection.
      XDCFConnection conn = new XDCFConnection( "schema.txt" );

      XDForm frmSupplierItem = conn.getXDClassByDBName( "CDM_SUPPLIER_ITEM" ).getDefaultXDForm();
      // insertRowAtBeginning adds an unnamed row with no edit operation at index 0. executeEdit
      // treats that row as an insert: it gives the row an object name and calls the class's
      // afterDBInsert hook.
      frmSupplierItem.getXDItemSet().insertRowAtBeginning();
      XDItem itmSupplierItem = frmSupplierItem.getXDItemSet().getXDItem( 0 );
      itmSupplierItem.setXDValue( frmSupplierItem.getXDFormPropertyByDBName( "CDM_ITEM_ID" ),
                                  new XDValue( "SI-1" ));
      frmSupplierItem.getXDItemSet().executeEdit();

      XDForm frmAccessory = conn.getXDClassByDBName( "CDM_ACCESSORY" ).getDefaultXDForm();
      XDItemSet setAccessories = frmAccessory.getXDItemSet();
      setAccessories.insertRowAtBeginning();
      setAccessories.getXDItem( 0 ).setXDValue(
         frmAccessory.getXDFormPropertyByDBName( "CDM_SUPP_ITEM_PTR" ),
         new XDValue( itmSupplierItem ));
      setAccessories.executeEdit();
      System.out.println( "CSM_HAS_ACCESSORY after insert: " + hasAccessory( conn ));

      // After the insert, the accessory row keeps its new object name. Marking every row in the
      // set DELETE therefore deletes that stored row, and executeEdit fires beforeDelete and then
      // afterDBDelete.
      setAccessories.setEditOperation( XDEditOperationENC.DELETE );
      setAccessories.executeEdit();
      System.out.println( "CSM_HAS_ACCESSORY after delete: " + hasAccessory( conn ));
   }

   /**
    * Queries a fresh form filtered on CDM_ITEM_ID "SI-1" and reads the flag from the first row. It
    * returns null if no hook ever set the flag, and getXDItem(0) throws if no row matches.
    */
   private static String hasAccessory( XDCFConnection pconn ) {
      XDForm frm = pconn.getXDClassByDBName( "CDM_SUPPLIER_ITEM" ).getDefaultXDForm();
      frm.getXDFormPropertyByDBName( "CDM_ITEM_ID" ).setXDValue( new XDValue( "SI-1" ));
      frm.getXDItemSet().executeQuery();
      return( frm.getXDItemSet().getXDItem( 0 ).getXDValue(
                 frm.getXDFormPropertyByDBName( "CSM_HAS_ACCESSORY" )).getString() );
   }

}
