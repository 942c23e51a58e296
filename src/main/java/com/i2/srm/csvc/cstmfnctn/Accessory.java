package com.i2.srm.csvc.cstmfnctn;

import java.util.Objects;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdcfapi.XDCFConnection;
import com.i2.explore.xdcfapi.XDCFDefaultEdit;
import com.i2.explore.xdcfapi.XDCFEdit;

/***********************************************************************
 * XDCFEdit class used to enforce business logic.  This
 * class ensures that the CSM_HAS_ACCESSORY flag in Supplier Item class is
 * synchronized with te existence of Accessories in the Accessory class.
 *
 **********************************************************************/
public class Accessory extends XDCFDefaultEdit implements XDCFEdit {

   /**
    * class configuration properties.
    */
   private final String _S_PTR_TO_FLAG_CLASS = "CDM_SUPP_ITEM_PTR";
   /**
    * Class that holds the flag, and whose default form is used to load and modify the pointed-to
    * row.
    */
   private final String _S_FLAG_CLASS = "CDM_SUPPLIER_ITEM";
   /**
    * Boolean property written on the CDM_SUPPLIER_ITEM row; it is kept true exactly when at least
    * one CDM_ACCESSORY row points at it.
    */
   private final String _S_FLAG = "CSM_HAS_ACCESSORY";
   /**
    * Class queried to count accessories; its default form is reused as the query template.
    */
   private final String _S_TRIGGER_CLASS = "CDM_ACCESSORY";
   /**
    * Pointer on CDM_ACCESSORY used as the query criterion; it holds the same DB name as
    * _S_PTR_TO_FLAG_CLASS, so the pointer read from a changed row is matched against the same
    * column.
    */
   private final String _S_PTR_TO_DETERMINING_CLASS = "CDM_SUPP_ITEM_PTR";
   
   /**
    * The afterDBInsert() method sets the flag on the Supplier Item that the
    * inserted Accessory points to.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pobjItemToInsert new item inserted into the database
    * @throws XDException if any errors occur
    */
      public void afterDBInsert( XDCFConnection pstrConnection,
                                 XDItem pobjItemToInsert )
         throws XDException {

      /*-------------------------------------------------------------------
       * this utility is called after a new item has been inserted into
       * the database.
       * Since a new accessory has been added, we must set CSM_HAS_ACCESSORY
       * in the Supplier Item if it was no already set
       *------------------------------------------------------------------*/
      setFlag(pstrConnection,
              pobjItemToInsert.getXDValue(
                              pobjItemToInsert.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS)).getString(),
              true);

   }  // afterDBInsert()

   /**
    * The afterDBModify() method updates the flag on the old and the new
    * Supplier Item when the Supplier Item pointer has changed.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pobjItemToUpdate existing item before the modification
    * @param pobjUpdatedItem same as pobjItemToUpdate, but with modifications
    *                        that will be stored in the database
    * @throws XDException if any errors occur
    */
      public void afterDBModify( XDCFConnection pstrConnection,
                                 XDItem pobjItemToUpdate,
                                 XDItem pobjUpdatedItem )
         throws XDException {

      /*-------------------------------------------------------------------
       * this utility is called after an existing item has been modified.
       * If the accessory now points to another Supplier Item
       * set CSM_HAS_ACCESSORY
       * in the Supplier Item if it was no already set
       *------------------------------------------------------------------*/
      String strOldPtr = pobjItemToUpdate.getXDValue(
                            pobjItemToUpdate.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS)).getString();
      // Both values are compared as strings, so a change is detected only when the pointer text
      // differs.
      String strNewPtr = pobjUpdatedItem.getXDValue(
                            pobjUpdatedItem.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS)).getString();
      // When the pointer is unchanged, the supplier item still has this accessory, so neither flag
      // can change and no query or edit is run.
      if( !Objects.equals( strOldPtr, strNewPtr ) ) {

         // update flag on both old and new Supplier Item Pointer
         setFlag(pstrConnection, strOldPtr, strOldPtr);
         // The new target is set to true without a query, because this hook runs after the
         // modification, so the moved accessory already points there. The old target is recomputed
         // by a count, because other accessories may still reference it.
         setFlag(pstrConnection, strNewPtr, true);

      }

   }  // afterDBModify()

   /**
    * The afterDBDelete() method recomputes the flag on the Supplier Item that
    * the deleted Accessory pointed to.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pobjItemToDelete item deleted from the database
    * @param pobjDeletedItem deleted item
    * @throws XDException if any errors occur
    */
      public void afterDBDelete( XDCFConnection pstrConnection,
                                 XDItem pobjItemToDelete,
                                 XDItem pobjDeletedItem )
         throws XDException {
         
      /*-------------------------------------------------------------------
       * this utility is called after an item has been deleted from
       * the database.
       * Since an accessory has been deleted, we must reset CSM_HAS_ACCESSORY
       * in the Supplier Item if there are no more accessories for it
       *------------------------------------------------------------------*/
      String strPtr = pobjItemToDelete.getXDValue(
                            pobjItemToDelete.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS)).getString();

      // Both arguments are the same pointer: the flag is written on the supplier item, and the
      // count is taken over accessories still pointing at it. This hook runs after the delete, so
      // the removed row is no longer counted, and a last accessory gives a count of 0 and a flag
      // of false.
      setFlag(pstrConnection, strPtr, strPtr);
         
   }  // afterDBDelete()

   /**
    * setFlag() method sets the flag.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtr pointer to Supplier Item that must be updated.
    * @param pstrPtrValue Accessory pointer that determines the flag value
    * @throws XDException if any errors occur
    */
      private void setFlag( XDCFConnection pstrConnection,
                            String pstrPtr,
                            String pstrPtrValue )
         throws XDException {
                                   
      // An empty pointer names no Supplier Item, so there is no flag to set.
      if( pstrPtr == null ) {
         return;
      }
      // The count is evaluated before the edit, so the query sees the repository state left by the
      // triggering operation.
      setFlag( pstrConnection,
               pstrPtr, 
               determineFlagValue( pstrConnection, pstrPtrValue ));

   }  // setFlag()

   /**
    * determineFlagValue() method determines what to set CSM_HAS_ACCESSORY to.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtrValue Accessory pointer that determines the flag value
    * @throws XDException if any errors occur
    */
      private boolean determineFlagValue( XDCFConnection pstrConnection,
                                         String pstrPtrValue )
         throws XDException {
                                   
      // A fresh default form is fetched on each call, so criteria set below do not carry over
      // between calls.
      XDForm frmAccessory = getDefaultXDForm( pstrConnection, _S_TRIGGER_CLASS );

      // Setting a value on a form property makes it a query criterion, restricting the query to
      // accessories whose pointer equals the supplier item pointer.
      setXDValue( frmAccessory, 
                  _S_PTR_TO_DETERMINING_CLASS, new XDValue( pstrPtrValue ));

      // The return value is used as the number of matching rows. Only zero versus non-zero
      // matters; for example, 3 accessories gives true.
      int iAccessoryCount = frmAccessory.getXDItemSet().executeQuery();
      
      // Any non-zero count, including a negative one, yields true.
      return( iAccessoryCount == 0 ? false : true );

   }  // determineFlagValue()

   /**
    * setFlag() method sets the flag.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtr pointer to Supplier Item that must be updated.
    * @param pboolFlagValue value to set the flag to (true or false)
    * @throws XDException if any errors occur
    */
      private void setFlag( XDCFConnection pstrConnection,
                            String pstrPtr,
                            boolean pboolFlagValue )
         throws XDException {

      if( pstrPtr == null ) {
         return;
      }
      // Every flag update builds a one-row item set on the CDM_SUPPLIER_ITEM default form instead
      // of reusing an item, so the edit carries only the row addressed by the pointer.
      XDItemSet setSupplierItems = getDefaultXDForm( pstrConnection, _S_FLAG_CLASS )
                                                     .getXDItemSet();

      // An empty row is needed at index 0 before an object can be bound to it; all following
      // index-0 calls refer to this row.
      setSupplierItems.insertRowAtBeginning();

      // The row is bound to the stored object named by the pointer string, and then its current
      // values are loaded. The flag is set after the fetch, so the fetched values do not overwrite
      // it.
      setSupplierItems.setXDObject( 0, pstrConnection.getXDObject( pstrPtr ));
      setSupplierItems.fetchValues( 0 );

      // This is the row just bound and fetched.
      XDItem itmSupplierItem = setSupplierItems.getXDItem( 0 );

      // The boolean is written whatever the current value, so setting an already true flag to true
      // is still submitted as a modify.
      setXDValue( itmSupplierItem, _S_FLAG, new XDValue( pboolFlagValue ));
      // The row is marked as a modify, so executeEdit updates the existing supplier item rather
      // than inserting the placeholder row.
      itmSupplierItem.setEditOperation( XDEditOperationENC.MODIFY );

      // This write to CDM_SUPPLIER_ITEM goes to a different class from the triggering
      // CDM_ACCESSORY edit.
      setSupplierItems.executeEdit();

   }  // setFlag()

   // utility methods
   private void setXDValue( XDItem pitm, String pstrDBName, XDValue pvalValue )
         throws XDException {

      // Sets a value on an item by DB name, looked up through the item's own form.
      XDForm frm = pitm.getXDForm();
      if( frm == null ) {
         System.out.println( "Could not get XDForm for XDItem." );
      }

      XDFormProperty prp =  frm.getXDFormPropertyByDBName( pstrDBName );
      if( prp == null ) {
         System.out.println( "Could not get XDFormProperty with DBName = \""
                               + pstrDBName + "\"." );
      }

      // The value is stored on the item; the change is written only by a later executeEdit.
      pitm.setXDValue( prp, pvalValue );

   }

   /**
    * Sets a value on a form property by DB name. On a default form used for querying, this value
    * acts as a query criterion.
    */
   private void setXDValue( XDForm pfrm, String pstrDBName, XDValue pvalValue )
         throws XDException {

      XDFormProperty prp =  pfrm.getXDFormPropertyByDBName( pstrDBName );
      if( prp == null ) {
         System.out.println( "Could not get XDFormProperty with DBName = \""
                               + pstrDBName + "\"." );
      }

      prp.setXDValue( pvalValue );

   }

   /**
    * Resolves a class by DB name and returns its default form. Each call returns a form taken from
    * the class at that moment.
    */
   private XDForm getDefaultXDForm( XDCFConnection pstrConnection,
                                    String pstrClassDBName )
         throws XDException {

      //
      // 1. get XDClass object from database
      //

      XDClass cls = pstrConnection.getXDClassByDBName( pstrClassDBName );
      if( cls == null ) {
         System.out.println( "Could not get XDClass with DBName = \""
                               + pstrClassDBName + "\"." );
      }

      //
      // 2. get default XDForm
      //

      XDForm frm = cls.getDefaultXDForm();
      if( frm == null ) {
         System.out.println( "Could not get DEFAULT form for XDClass with DBName = \""
                                + pstrClassDBName + "\"." );
      }

      return( frm );

   }  // getDefaultXDForm()

}
