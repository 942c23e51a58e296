/*
 * Keeps a CDM_COMMODITY_ITEM row in step with each commodity through three hooks that the
 * framework calls around database edits. afterDBInsert creates the linked row and copies the
 * commodity's ID, creator pointer and description into it. afterDBModify copies any change in
 * those three values onto every linked row. beforeDelete removes the linked rows, but only when a
 * query on CDM_ITEM by the same belongs-to pointer finds no rows. All hooks share the private
 * helpers, which look up a class's default form and set one property by its DB name.
 */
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

public class Commodity extends XDCFDefaultEdit
		implements XDCFEdit
  {
    /**
     * DB names of the classes and properties used; the same strings are used both to read the
     * commodity and to write or query CDM_COMMODITY_ITEM and CDM_ITEM.
     */
    private final String _S_CDM_ITEM =
			"CDM_ITEM";
    private final String _S_CDM_COMMODITY_ID =
			"CDM_COMMODITY_ID";
    private final String _S_CDM_CREATOR_PTR =
			"CDM_CREATOR_PTR";
    private final String _S_CDM_DESCRIPTION =
			"CDM_DESCRIPTION";
		private final String _S_CDM_COMMODITY_ITEM =
			"CDM_COMMODITY_ITEM";
		private final String _S_CDM_ITEM_ID =
			"CDM_ITEM_ID";
		private final String _S_CDM_ITEM_TYPE =
			"CDM_ITEM_TYPE";
    private final String _S_CDM_BELONGS_TO_COMMODITY_PTR =
      "CDM_BELONGS_TO_COMMODITY_PTR";

		/**
		 * Reads the three shared values from the inserted commodity and builds one new
		 * CDM_COMMODITY_ITEM row from them in a fresh item set of that class's default form.
		 */
		public void afterDBInsert(XDCFConnection xdcf, XDItem newCommodity)
				throws XDException
			{
				XDValue xdvCommodityID =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
						_S_CDM_COMMODITY_ID));
				XDValue xdvCreatorPtr =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
						_S_CDM_CREATOR_PTR));
				XDValue xdvDescription =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
						_S_CDM_DESCRIPTION));
				XDForm xdfCommodityItem =
					getDefaultXDForm(xdcf, _S_CDM_COMMODITY_ITEM);
				XDItemSet xdisCommodityItem =
					xdfCommodityItem.getXDItemSet();

				// the new row is inserted at index 0
				xdisCommodityItem.insertRowAtBeginning();
				XDItem newCommodityItem =
					xdisCommodityItem.getXDItem(0);
				// The commodity's own ID becomes the item ID of the linked row.
				setXDValue(
					newCommodityItem,
					_S_CDM_ITEM_ID,
					xdvCommodityID);
				setXDValue(
					newCommodityItem,
					_S_CDM_CREATOR_PTR,
					xdvCreatorPtr);
				// Type "C" marks the row as the commodity's own entry; beforeDelete filters
				// CDM_ITEM with the literal "!C" on this same property.
				setXDValue(
					newCommodityItem,
					_S_CDM_ITEM_TYPE,
					new XDValue("C"));
				setXDValue(
					newCommodityItem,
					_S_CDM_DESCRIPTION,
					xdvDescription);
				// The back-pointer to the commodity is the key that afterDBModify and beforeDelete
				// later query on, so a row without it would not be updated or removed.
				setXDValue(
					newCommodityItem,
					_S_CDM_BELONGS_TO_COMMODITY_PTR,
					new XDValue(newCommodity));

				// Writes the single inserted row; nothing is stored until this call.
				xdisCommodityItem.executeEdit();
			}

		public void afterDBModify(XDCFConnection  xdcf,
															XDItem          oldCommodity,
															XDItem          newCommodity)
			throws XDException
			{
				// Property handles come from the new item's form and are applied to the old item
				// as well, so both items must share that form.
				XDValue xdvOldCommodityID =
					oldCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_COMMODITY_ID));
				XDValue xdvOldCreatorPtr =
					oldCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_CREATOR_PTR));
				XDValue xdvOldDescription =
					oldCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_DESCRIPTION));
				XDValue xdvNewCommodityID =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_COMMODITY_ID));
				XDValue xdvNewCreatorPtr =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_CREATOR_PTR));
				XDValue xdvNewDescription =
					newCommodity.getXDValue(
						newCommodity.getXDForm().getXDFormPropertyByDBName(
							_S_CDM_DESCRIPTION));

				boolean                         modified;

				// Null-aware comparison: both null counts as unchanged, and exactly one null
				// counts as a change. For example, old description "Bolt" and new null sets
				// modified. Each later check runs only while no change has been found.
				modified = false;
				if (xdvOldCommodityID == null)
					{
						if (xdvNewCommodityID != null)
							modified = true;
					}
				else
					if (xdvNewCommodityID == null)
						modified = true;
					else
						if (!xdvNewCommodityID.equals(xdvOldCommodityID))
							modified = true;
				if (!modified)
					{
						if (xdvOldCreatorPtr == null)
							{
								if (xdvNewCreatorPtr != null)
									modified = true;
							}
						else
							if (xdvNewCreatorPtr == null)
								modified = true;
							else
								if (!xdvNewCreatorPtr.equals(xdvOldCreatorPtr))
									modified = true;
					}
				if (!modified)
					{
						if (xdvOldDescription == null)
							{
								if (xdvNewDescription != null)
									modified = true;
							}
						else
							if (xdvNewDescription == null)
								modified = true;
							else
								if (!xdvNewDescription.equals(xdvOldDescription))
									modified = true;
					}
				// If ID, creator and description are all unchanged, no query or write is made.
				if (!modified)
					return;

				XDForm xdfCommodityItem =
					getDefaultXDForm(xdcf, _S_CDM_COMMODITY_ITEM);
				// Queries linked rows by the old commodity as the belongs-to value, so rows
				// created by afterDBInsert are found.
				XDFormProperty xdfpBelongsToCommodity =
					xdfCommodityItem.getXDFormPropertyByDBName(
						_S_CDM_BELONGS_TO_COMMODITY_PTR);
				xdfpBelongsToCommodity.setXDValue(new XDValue(oldCommodity));
				XDItemSet commodityItems =
					xdfCommodityItem.getXDItemSet();
				// A batch size of -1 is set before the query; getTotalItemCount then bounds the
				// loop.
				commodityItems.setBatchSize(-1);
				commodityItems.executeQuery();
				int numCommodityItems =
					commodityItems.getTotalItemCount();
				// All three new values are written to every linked row, even if only one of them
				// changed.
				for (int i = 0; i < numCommodityItems; i++)
					{
						setXDValue(
							commodityItems.getXDItem(i),
							_S_CDM_ITEM_ID,
							xdvNewCommodityID);
						setXDValue(
							commodityItems.getXDItem(i),
							_S_CDM_CREATOR_PTR,
							xdvNewCreatorPtr);
						setXDValue(
							commodityItems.getXDItem(i),
							_S_CDM_DESCRIPTION,
							xdvNewDescription);
					}
				// Marks the whole set for modification, then writes every changed row in one edit.
				commodityItems.setEditOperation(XDEditOperationENC.MODIFY);
				commodityItems.executeEdit();
			}

    /**
     * Counts CDM_ITEM rows whose belongs-to pointer is the deleted commodity and whose type filter
     * is "!C". It removes the linked CDM_COMMODITY_ITEM rows only when that count is zero.
     */
    public void beforeDelete(XDCFConnection xdcf, XDItem deletedCommodity, XDItem oldItem)
      throws XDException
      {
        XDForm xdfItem =
          getDefaultXDForm(xdcf, _S_CDM_ITEM);
        XDFormProperty xdfpBelongsToCommodity =
          xdfItem.getXDFormPropertyByDBName(_S_CDM_BELONGS_TO_COMMODITY_PTR);
        xdfpBelongsToCommodity.setXDValue(new XDValue(deletedCommodity));
        XDFormProperty xdfpItemType =
          xdfItem.getXDFormPropertyByDBName(
						_S_CDM_ITEM_TYPE);
        xdfpItemType.setXDValue(new XDValue("!C"));
				XDItemSet items =
					xdfItem.getXDItemSet();
				int numDependentItems =
					items.executeQuery();

				// When the count is non-zero, this method deletes nothing and raises no exception
				// of its own.
				if (numDependentItems == 0)
					{
						XDForm commodityItemForm =
							getDefaultXDForm(xdcf, _S_CDM_COMMODITY_ITEM);
						XDFormProperty commodityKey =
							commodityItemForm.getXDFormPropertyByDBName(
								_S_CDM_BELONGS_TO_COMMODITY_PTR);
						commodityKey.setXDValue(new XDValue(deletedCommodity));

						XDItemSet commodityItems =
							commodityItemForm.getXDItemSet();
						// Every linked row found is marked for deletion and removed in one edit.
						commodityItems.executeQuery();
						commodityItems.setEditOperation(XDEditOperationENC.DELETE);
						commodityItems.executeEdit();
					}
      }

    /**
     * Finds the property named dbName on the item's own form and assigns the value. A missing form
     * or property only prints a message before the next call is made.
     */
    private void setXDValue(XDItem item, String dbName, XDValue value)
      throws XDException
      {
        XDForm xdf = item.getXDForm();
        if (xdf == null)
          System.out.println("Could not get XDForm for XDItem.");
        XDFormProperty xdfp = xdf.getXDFormPropertyByDBName(dbName);
        if (xdfp == null)
          System.out.println("Could not get XDFormProperty with DBName = " + '\"' + dbName + "\".");
        item.setXDValue(xdfp, value);
      }

    /**
     * Resolves a class by its DB name on the connection and returns that class's default form,
     * whose item set the callers query or edit.
     */
    private XDForm getDefaultXDForm(XDCFConnection xdcf, String xdcName)
      throws XDException
      {
        XDClass xdc = xdcf.getXDClassByDBName(xdcName);
        if (xdc == null)
          System.out.println("Could not get XDClass with DBName = " + '\"' + xdcName + "\".");
        XDForm xdf = xdc.getDefaultXDForm();
        if (xdf == null)
          System.out.println("Could not get DEFAULT form for XDClass with DBName = " + '"' + xdcName + "\".");
        return xdf;
      }
  }
