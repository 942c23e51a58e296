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
 * class ensures that the CDM_IS_ASSEMBLY flag in Item class is
 * synchronized with te existence of Assembly Items in the BOM class.
 *
 * The class also ensures that the CDM_HAS_WHERE_USED flag in Item
 * class is synchronized.
 *
 **********************************************************************/
public class AssemblyItem extends XDCFDefaultEdit implements XDCFEdit {

   /**
    * class configuration properties.
    */
   private final String _S_TRIGGER_CLASS = "CDM_BOM";
   /**
    * Parent pointer on a CDM_BOM row. A BOM row makes its parent an assembly.
    */
   private final String _S_PTR_TO_FLAG_CLASS1 = "CDM_PARENT_PTR";
   /**
    * Both flags live on CDM_ITEM. The parent and child of one BOM row are different items, written
    * by separate edits.
    */
   private final String _S_FLAG_CLASS1 = "CDM_ITEM";
   /**
    * True exactly when at least one CDM_BOM row has this item as its parent.
    */
   private final String _S_FLAG1 = "CDM_IS_ASSEMBLY";
   /**
    * Query criterion matching the pointer read from the row, so the count is over BOMs with this
    * item as parent.
    */
   private final String _S_PTR_TO_DETERMINING_CLASS1 = "CDM_PARENT_PTR";
   /**
    * Child pointer on a CDM_BOM row. A BOM row gives its child a where-used.
    */
   private final String _S_PTR_TO_FLAG_CLASS2 = "CDM_CHILD_PTR";
   private final String _S_FLAG_CLASS2 = "CDM_ITEM";
   /**
    * True exactly when at least one CDM_BOM row has this item as its child.
    */
   private final String _S_FLAG2 = "CDM_HAS_WHERE_USED";
   /**
    * Query criterion for the child side; the count is over BOMs with this item as child.
    */
   private final String _S_PTR_TO_DETERMINING_CLASS2 = "CDM_CHILD_PTR";
   
   /**
    * The afterDBInsert() method sets the flags on the parent and child Items
    * of the inserted BOM entry.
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
       *       - CDM_IS_ASSEMBLY flag in CDM_ITEM class ensures this item is an assembly
       *       - CDM_HAS_WHERE_USED flag in CDM_ITEM class ensures this item has
       *             a where-used.
       * must be set if the item (parent or child) was not already set.
       *------------------------------------------------------------------*/
      setFlag(pstrConnection,
              pobjItemToInsert.getXDValue(
                              pobjItemToInsert.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS1)).getString(),
                           _S_FLAG_CLASS1,
                           _S_FLAG1,
                           true);

      // The child is handled independently of the parent. If the parent update throws, this update
      // is not reached.
      setFlag(pstrConnection,
              pobjItemToInsert.getXDValue(
                              pobjItemToInsert.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS2)).getString(),
                           _S_FLAG_CLASS2,
                           _S_FLAG2,
                           true);

   }  // afterDBInsert()

   /**
    * The afterDBModify() method updates the flags on the old and the new
    * parent and child Items when their pointers have changed.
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
       * If the BOM entry now points to another parent or child
       * set CDM_IS_ASSEMBLY or CDM_HAS_WHERE_USED
       * in the Item if it was no already set
       *------------------------------------------------------------------*/
      String strOldParentPtr = pobjItemToUpdate.getXDValue(
                               pobjItemToUpdate.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS1)).getString();
      // Parent and child are compared separately, so a change to only one pointer touches only the
      // items on that side.
      String strNewParentPtr = pobjUpdatedItem.getXDValue(
                               pobjUpdatedItem.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS1)).getString();

      // An unchanged parent pointer means the parent still has this BOM row, so its flag cannot
      // change.
      if( !Objects.equals( strOldParentPtr, strNewParentPtr ) ) {

         // update flag on both old and new parent Item Pointer
         setFlag(pstrConnection, strOldParentPtr, _S_FLAG_CLASS1, _S_FLAG1,
                                 _S_PTR_TO_DETERMINING_CLASS1, strOldParentPtr);
         // The new parent is set to true without a count, because the modified BOM row already
         // points at it. The old parent is recounted, since other BOM rows may still name it as
         // parent.
         setFlag(pstrConnection, strNewParentPtr, _S_FLAG_CLASS1, _S_FLAG1, true);

      }

      // The child side is read after the parent edits have run; the parent edits do not touch
      // CDM_BOM, so the values read here are not affected.
      String strOldChildPtr = pobjItemToUpdate.getXDValue(
                                   pobjItemToUpdate.getXDForm().getXDFormPropertyByDBName(
                                                                  _S_PTR_TO_FLAG_CLASS2)).getString();
      // This is the same comparison rule as the parent side, applied to the child pointer.
      String strNewChildPtr = pobjUpdatedItem.getXDValue(
                                   pobjUpdatedItem.getXDForm().getXDFormPropertyByDBName(
                                                                  _S_PTR_TO_FLAG_CLASS2)).getString();

      // When one BOM row changes both pointers, up to four items are edited: the old and new
      // parent, and the old and new child.
      if( !Objects.equals( strOldChildPtr, strNewChildPtr ) ) {

         // update flag on both old and new child Item Pointer
         setFlag(pstrConnection, strOldChildPtr, _S_FLAG_CLASS2, _S_FLAG2,
                                 _S_PTR_TO_DETERMINING_CLASS2, strOldChildPtr);
         // The new child is set to true without a count, because the modified BOM row already
         // names it as child.
         setFlag(pstrConnection, strNewChildPtr, _S_FLAG_CLASS2, _S_FLAG2, true);

      }

   }  // afterDBModify()

   /**
    * The afterDBDelete() method recomputes the flags on the parent and child
    * Items of the deleted BOM entry.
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
       * Since a BOM entry has been deleted, we must reset CDM_IS_ASSEMBLY
       * or CDM_HAS_WHERE_USED
       * in the Item if there are no more such configurations.
       *------------------------------------------------------------------*/
      String strParentPtr = pobjItemToDelete.getXDValue(
                            pobjItemToDelete.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS1)).getString();

      // This hook runs after the delete, so the count excludes the removed row. A parent with no
      // remaining BOM children has its CDM_IS_ASSEMBLY flag set to false.
      setFlag(pstrConnection, strParentPtr, _S_FLAG_CLASS1, _S_FLAG1,
                              _S_PTR_TO_DETERMINING_CLASS1, strParentPtr);
         
      // The child is read from the same pre-delete item, so it is still available after the parent
      // edit.
      String strChildPtr = pobjItemToDelete.getXDValue(
                            pobjItemToDelete.getXDForm().getXDFormPropertyByDBName(
                                                             _S_PTR_TO_FLAG_CLASS2)).getString();

      // A child that appears in no remaining BOM row has its CDM_HAS_WHERE_USED flag set to false.
      setFlag(pstrConnection, strChildPtr, _S_FLAG_CLASS2, _S_FLAG2,
                              _S_PTR_TO_DETERMINING_CLASS2, strChildPtr);
         
   }  // afterDBDelete()

    /**
    * setFlag() method sets the flag.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtrToFlagClass pointer to the item that holds the flag
    * @param pstrFlagClass literal system name of the class that holds the flag.
    * @param pstrFlag literal system name of the flag
    * @param pstrPtrToDeterminingClass literal system name of the BOM pointer
    *                                  that determines the flag value
    * @param pstrPtrToDeterminingClassValue pointer value that determines the flag value
    * @throws XDException if any errors occur
    */
      private void setFlag( XDCFConnection pstrConnection,
                            String pstrPtrToFlagClass,
                            String pstrFlagClass,
                            String pstrFlag,
                            String pstrPtrToDeterminingClass,
                            String pstrPtrToDeterminingClassValue )
         throws XDException {
                                   
      // An empty pointer names no item, so there is no flag to set.
      if( pstrPtrToFlagClass == null ) {
         return;
      }
      // The flag value is computed by a count first and then written. The pointer that receives
      // the flag and the pointer used as the count criterion are passed separately, though every
      // caller passes the same value for both.
      setFlag( pstrConnection,
               pstrPtrToFlagClass,
               pstrFlagClass,
               pstrFlag,
               determineFlagValue( pstrConnection,
                                   pstrPtrToDeterminingClass, 
                                   pstrPtrToDeterminingClassValue ));

   }  // setFlag()

   /**
    * determineFlagValue() method determines what to set CDM_IS_ASSEMBLY
    * or CDM_HAS_WHERE_USED to.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtrToDeterminingClass literal system name of the BOM pointer to query on
    * @param pstrPtrValue pointer value that determines the flag value
    * @throws XDException if any errors occur
    */
      private boolean determineFlagValue( XDCFConnection pstrConnection,
                                          String pstrPtrToDeterminingClass,
                                          String pstrPtrValue )
         throws XDException {
                                   
      // A fresh CDM_BOM default form is used per call, so a parent criterion from one count is not
      // present on a later child count.
      XDForm frmBOM = getDefaultXDForm( pstrConnection, _S_TRIGGER_CLASS );

      // The DB name chosen by the caller decides whether the count is by parent or by child.
      setXDValue( frmBOM, 
                  pstrPtrToDeterminingClass, new XDValue( pstrPtrValue ));

      // The result is used as the number of matching BOM rows. For example, 0 parent matches gives
      // CDM_IS_ASSEMBLY false, and 2 gives true.
      int iBOMCount = frmBOM.getXDItemSet().executeQuery();
      
      // Any non-zero count yields true.
      return( iBOMCount == 0 ? false : true );

   }  // determineFlagValue()

   /**
    * setFlag() method sets the flag.
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrPtrToFlagClass pointer to the item that holds the flag
    * @param pstrFlagClass literal system name of the class that holds the flag.
    * @param pstrFlag literal system name of the flag
    * @param pboolFlagValue value to set the flag to (true or false)
    * @throws XDException if any errors occur
    */
      private void setFlag( XDCFConnection pstrConnection,
                            String pstrPtrToFlagClass,
                            String pstrFlagClass,
                            String pstrFlag,
                            boolean pboolFlagValue )
         throws XDException {

      if( pstrPtrToFlagClass == null ) {
         return;
      }
      // The class loaded here is whatever pstrFlagClass names; CDM_ITEM for both flags.
      XDItemSet setFlagItems = getDefaultXDForm( pstrConnection, pstrFlagClass )
                                                     .getXDItemSet();

      // An empty row must exist at index 0 before an object is bound to it.
      setFlagItems.insertRowAtBeginning();

      // The row is bound to the stored item named by the pointer string, and its values are
      // fetched before the flag is set so the fetch does not overwrite it.
      setFlagItems.setXDObject( 0, pstrConnection.getXDObject( pstrPtrToFlagClass ));
      setFlagItems.fetchValues( 0 );

      // This is the row just bound and fetched.
      XDItem itmFlagItem = setFlagItems.getXDItem( 0 );

      // The flag is written unconditionally, even when the stored value already matches.
      setXDValue( itmFlagItem, pstrFlag, new XDValue( pboolFlagValue ));
      // MODIFY updates the existing CDM_ITEM row instead of inserting the placeholder row.
      itmFlagItem.setEditOperation( XDEditOperationENC.MODIFY );

      // Each setFlag call is a separate edit, so the parent and child updates are submitted one at
      // a time.
      setFlagItems.executeEdit();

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

      // The value is stored on the item only; executeEdit writes it.
      pitm.setXDValue( prp, pvalValue );

   }

   /**
    * Sets a form property by DB name. On a default form this acts as a query criterion.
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
    * Resolves a class by DB name and returns its default form.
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
