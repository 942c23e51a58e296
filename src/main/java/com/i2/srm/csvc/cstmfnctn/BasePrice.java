package com.i2.srm.csvc.cstmfnctn;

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
 * class ensures that the CSM_HAS_PROMOTION flag in Supplier Item class is
 * synchronized with te existence of Promotional Base Prices in the Base
 * Price class.
 *
 **********************************************************************/
public class BasePrice extends XDCFDefaultEdit implements XDCFEdit {

   /**
    * The afterDBInsert() method recomputes the promotion flag of the
    * Supplied Item the inserted Base Price points to.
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
       * Since this is a Price object for a specific Supplied Item, we
       * do nothing if the pointer from this price is to a Supplier without
       * pointing to a Supplier Item.
       * Otherwise, the utility determines if it should set the
       * CSM_HAS_PROMOTION flag on or off for the Supplier Item
       *------------------------------------------------------------------*/
      if( !pobjItemToInsert.getXDValue(
                pobjItemToInsert.getXDForm().getXDFormPropertyByDBName(
                                                "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR")).isNull() ) {

         // CDM_SUPP_ITEM_TO_SUPP_ORG_PTR does not point at the supplier item directly. The
         // supplier item is found through the CDM_SI_TO_SUPP_ORG row it names, using that row's
         // CDM_SI_PTR.
         String strSupplierItemPtr = getSupplierItem( pstrConnection,
                                                      pobjItemToInsert );

         // determine the current CSM_HAS_PROMOTION value
         setPromoFlag( pstrConnection,
                   strSupplierItemPtr,
                   determinePromoFlagValue( pstrConnection, strSupplierItemPtr ));

      }

   }  // afterDBInsert()

   /**
    * The afterDBModify() method recomputes the promotion flag of the new and
    * the old Supplied Item of the modified Base Price.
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
       * Since the Base Price could be moved from one supplied item to
       * another, or even changed from supplied item to supplier, or vice
       * versa, the utility determines the new supplied item, if any,
       * and the old one, if any.
       * It sets the CSM_HAS_PROMOTION flag on or off depending on the
       * existance of Promotional Base Prices for the two Supplied Items.
       *------------------------------------------------------------------*/
      // set only if the updated item points to a supplier item
      String strNewSupplierItemPtr = null;

      // get value of Supp item pointer from updated item and update the
      // CSM_HAS_PROMOTION flag of the supplier item it points to.
      XDValue valSuppItemPtrForUpdatedItem = pobjUpdatedItem.getXDValue(
                                                                pobjUpdatedItem.getXDForm().getXDFormPropertyByDBName(
                                                                                               "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR"));
      // A null link means this price belongs to no supplier item, so there is no new item to
      // update.
      if( !valSuppItemPtrForUpdatedItem.isNull() ) {
         // The new item is always recounted, not set to true, because the new price may not be an
         // effective promotion.
         strNewSupplierItemPtr = getSupplierItem( pstrConnection,
                                                  pobjUpdatedItem );

         // determine the CSM_HAS_PROMOTION value for the updated supplier item
         setPromoFlag( pstrConnection,
                   strNewSupplierItemPtr,
                   determinePromoFlagValue( pstrConnection, strNewSupplierItemPtr ));
      }

      // get value of Supp item pointer from the old item.  If it isn't
      // equal to the new supplier item pointer, determine its new flag value
      if( !pobjItemToUpdate.getXDValue(
                pobjItemToUpdate.getXDForm().getXDFormPropertyByDBName(
                                                "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR")).isNull() ) {
         // This is resolved from the pre-modify item, so it is the supplier item the price
         // belonged to before the change.
         String strOldSupplierItemPtr = getSupplierItem( pstrConnection,
                                                         pobjItemToUpdate );

         // determine the CSM_HAS_PROMOTION value for the old supplier item
         if( strNewSupplierItemPtr == null ||
             !strNewSupplierItemPtr.equals( strOldSupplierItemPtr )) {
            // This runs only when the old supplier item differs from the new one, so an item
            // already recounted above is not recounted and edited twice.
            setPromoFlag( pstrConnection,
                      strOldSupplierItemPtr,
                      determinePromoFlagValue( pstrConnection, strOldSupplierItemPtr ));
         }

      }

   }  // afterDBModify()

   /**
    * The afterDBDelete() method recomputes the promotion flag of the
    * Supplied Item the deleted Base Price pointed to.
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
       * this utility is called after an existing item has been deleted.
       * If there is no more Promo in the Item, it possibly needs to
       * set the Flag off
       *------------------------------------------------------------------*/
      if( !pobjItemToDelete.getXDValue(
                   pobjItemToDelete.getXDForm().getXDFormPropertyByDBName(
                                                   "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR")).isNull() ) {
         // This reads the link from the pre-delete item. The CDM_SI_TO_SUPP_ORG row it names is
         // loaded here, so it must still exist at this point.
         String strSupplierItemPtr = getSupplierItem( pstrConnection,
                                                      pobjItemToDelete );

         setPromoFlag( pstrConnection,
                   strSupplierItemPtr,
                   determinePromoFlagValue( pstrConnection, strSupplierItemPtr ));

      }

   }  // afterDBDelete()

   /**
    * determinePromoFlagValue() method determines if there exists at least one
    * still effective Promotional Base Price pointing to this Supplied Item
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrSupplierItemPtr pointer to the Supplied Item that needs
    *                            to update its CSM_HAS_PROMOTION flag
    * @throws XDException if any errors occur
    */
      private boolean determinePromoFlagValue( XDCFConnection pstrConnection,
                                               String pstrSupplierItemPtr )
         throws XDException {

      // A fresh default form is used, so the three criteria set below are the only ones in force
      // for this count.
      XDForm frmBasePrice = getDefaultXDForm( pstrConnection, "CDM_BASE_PRICE" );

      // This link property on CDM_BASE_PRICE leads to the supplier item through
      // CDM_SI_TO_SUPP_ORG.
      XDFormProperty prpSuppItemToSuppOrg = frmBasePrice.getXDFormPropertyByDBName(
                                                             "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR" );
      if( prpSuppItemToSuppOrg == null ) {
         System.out.println( "Could not get XDFormProperty with DBName = \""
                               + "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR" + "\"." );
      }

      // The criterion is set on the pointed row's CDM_SI_PTR key, so the query matches base prices
      // whose linked row points at this supplier item. This covers prices from any supplier
      // organisation.
      XDFormProperty prpSuppItem = (XDFormProperty)prpSuppItemToSuppOrg.getPointedPrimaryKeyByDBName(
                                                              "CDM_SI_PTR" );
      if( prpSuppItem == null ) {
         System.out.println( "Could not get XDFormProperty with DBName = \""
                               + "CDM_SI_PTR" + "\"." );
      }

      // This is the same pointer string that setPromoFlag loads, so the count and the edited row
      // refer to the same supplier item.
      prpSuppItem.setXDValue( new XDValue( pstrSupplierItemPtr ));

      // Only base prices of type Promotion are counted; other price types never set the flag.
      setXDValue( frmBasePrice, "CDM_PRICE_TYPE", new XDValue( "Promotion" ));

      // This end-date criterion limits the count to promotions that are still effective, so
      // expired promotions leave the flag false.
      setXDValue( frmBasePrice, "CDM_EFFECTIVE_END_DATE", new XDValue( ">@SYSDATE | @" ));

      // The result is used as the number of matching promotions. For example, 1 promotion that is
      // still effective gives true.
      int iBasePriceCount = frmBasePrice.getXDItemSet().executeQuery();
      
      // Any non-zero count yields true.
      return( iBasePriceCount == 0 ? false : true );

   }  // determinePromoFlagValue()

   /**
    * getSupplierItem() method gets pointer to supplier item from Base Price
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pobjItem Base Price object of interest
    * @throws XDException if any errors occur
    */
      private String getSupplierItem( XDCFConnection pstrConnection,
                                      XDItem pobjItem )
         throws XDException {

      // The link value is read as a string and used as an object pointer. The callers check
      // for null before calling this method.
      String strSuppItemToSuppOrgPtr = pobjItem.getXDValue(
                                         pobjItem.getXDForm().getXDFormPropertyByDBName(
                                                                 "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR"))
                                                  .getString();
      // This builds a one-row item set to load the linked CDM_SI_TO_SUPP_ORG row.
      XDItemSet setSuppItemToSuppOrg = getDefaultXDForm( pstrConnection, "CDM_SI_TO_SUPP_ORG" )
                                                          .getXDItemSet();

      // An empty row at index 0 is needed before an object can be bound to it.
      setSuppItemToSuppOrg.insertRowAtBeginning();

      // The values are fetched so that CDM_SI_PTR can be read from the loaded row.
      setSuppItemToSuppOrg.setXDObject( 0, pstrConnection.getXDObject( strSuppItemToSuppOrgPtr ));
      setSuppItemToSuppOrg.fetchValues( 0 );

      // This is the loaded link row.
      XDItem itmSuppItemToSuppOrg = setSuppItemToSuppOrg.getXDItem( 0 );

      // Returns the supplier item pointer as a string, in the same form that setPromoFlag and the
      // count query take.
      return( itmSuppItemToSuppOrg.getXDValue( 
                 itmSuppItemToSuppOrg.getXDForm().getXDFormPropertyByDBName(
                                                     "CDM_SI_PTR")).getString());

   }  // getSupplierItem()

   /**
    * setPromoFlag() method sets the CSM_HAS_PROMOTION flag for the specified
    * Supplied Item
    * 
    * @param pstrConnection valid connection to the Xpress Data repository
    * @param pstrSupplierItemPtr pointer to the Supplied Item that needs
    *                            to update its CSM_HAS_PROMOTION flag
    * @param pboolPromoFlagValue the value of the promotion flag (T/F)
    * @throws XDException if any errors occur
    */
      private void setPromoFlag( XDCFConnection pstrConnection,
                                 String pstrSupplierItemPtr,
                                 boolean pboolPromoFlagValue )
         throws XDException {

      // This builds a one-row item set on CDM_SUPPLIER_ITEM for the edit.
      XDItemSet setSupplierItems = getDefaultXDForm( pstrConnection, "CDM_SUPPLIER_ITEM" )
                                                     .getXDItemSet();

      // An empty row at index 0 must exist before binding.
      setSupplierItems.insertRowAtBeginning();

      // The values are fetched before the flag is set so the fetch does not overwrite it.
      setSupplierItems.setXDObject( 0, pstrConnection.getXDObject( pstrSupplierItemPtr ));
      setSupplierItems.fetchValues( 0 );

      // This is the row just bound and fetched.
      XDItem itmSupplierItem = setSupplierItems.getXDItem( 0 );

      // The flag is written unconditionally, whatever its stored value.
      setXDValue( itmSupplierItem, "CSM_HAS_PROMOTION", new XDValue( pboolPromoFlagValue ));
      // MODIFY updates the existing supplier item instead of inserting the placeholder row.
      itmSupplierItem.setEditOperation( XDEditOperationENC.MODIFY );

      // This edit to CDM_SUPPLIER_ITEM is separate from the triggering CDM_BASE_PRICE operation.
      setSupplierItems.executeEdit();

   }  // setPromoFlag()

   // utility methods
   private void setXDValue( XDItem pitm, String pstrDBName, XDValue pvalValue )
         throws XDException {

      // Sets a value on an item by DB name through the item's own form.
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
    * Sets a form property by DB name, used here as a query criterion.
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
