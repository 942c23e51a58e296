/*
 * Keeps the boolean CSM_HAS_MRA on a CDM_MANUFACTURER_ITEM in step with whether any CDM_MRA row
 * points to it through CDM_MFR_ITEM_PTR. On insert the pointed-to item's flag becomes true. On a
 * modify that changes the pointer, the old target is recomputed and the new one becomes true. On
 * delete the target is recomputed. Recomputing counts matching CDM_MRA rows, and each write
 * modifies one item loaded into a one-row item set.
 */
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

public class ManufacturerAlternate extends XDCFDefaultEdit
		implements XDCFEdit
	{
		/**
		 * The two pointer constants share one DB name: the same CDM_MRA property picks the item to
		 * flag and is the match value when counting.
		 */
		private final String _S_PTR_TO_FLAG_CLASS =
			"CDM_MFR_ITEM_PTR";
		private final String _S_FLAG_CLASS =
			"CDM_MANUFACTURER_ITEM";
		private final String _S_FLAG =
			"CSM_HAS_MRA";
		private final String _S_TRIGGER_CLASS =
			"CDM_MRA";
		private final String _S_PTR_TO_DETERMINING_CLASS =
			"CDM_MFR_ITEM_PTR";

		public void afterDBInsert(XDCFConnection xdcf, XDItem newObject)
			throws XDException
			{
				XDFormProperty xdfpPtrToParent =
					newObject.getXDForm().getXDFormPropertyByDBName(_S_PTR_TO_FLAG_CLASS);
				XDValue xdvPtrToParent =
					newObject.getXDValue(xdfpPtrToParent);
				// An empty pointer gives null, which names no item: no flag is set.
				String  strPtrToParent =
					xdvPtrToParent.getString();
				// No query is needed on insert: the new CDM_MRA row itself points to the item, so
				// the flag is set to true directly.
				setFlag(xdcf, strPtrToParent, true);
			}

		/**
		 * Nothing happens unless the pointer string differs, with two nulls treated as equal. For
		 * example, a move from A to null recomputes A, and the second call does nothing for null.
		 */
		public void afterDBModify(XDCFConnection xdcf,
															XDItem          oldObject,
															XDItem          newObject)
			throws XDException
			{
				String oldPtr =
					oldObject.getXDValue(oldObject.getXDForm().getXDFormPropertyByDBName(_S_PTR_TO_FLAG_CLASS)).getString();
				String newPtr =
					newObject.getXDValue(newObject.getXDForm().getXDFormPropertyByDBName(_S_PTR_TO_FLAG_CLASS)).getString();

				if (!Objects.equals(oldPtr, newPtr))
					{
						setFlag(xdcf, oldPtr, oldPtr);
						setFlag(xdcf, newPtr, true);
					}
			}

		/**
		 * The pointer comes from oldObject, and that item's flag is set from the count of CDM_MRA
		 * rows matching it when this hook runs.
		 */
		public void afterDBDelete(XDCFConnection xdcf,
															XDItem          oldObject,
															XDItem          deletedObject)
			throws XDException
			{
				String strPtr =
					oldObject.getXDValue(oldObject.getXDForm().getXDFormPropertyByDBName(_S_PTR_TO_FLAG_CLASS)).getString();
				setFlag(xdcf, strPtr, strPtr);
			}

		/**
		 * The same string names the item to update and gives the value to count against. A null
		 * name returns before any query.
		 */
		private void setFlag(XDCFConnection xdcf, String objectName, String determiningPtrValue)
			throws XDException
			{
				if (objectName != null)
					setFlag(xdcf, objectName, determineFlagValue(xdcf, determiningPtrValue));
			}

		/**
		 * Uses the CDM_MRA default form with strPtrValue on its pointer property as the query
		 * condition. A count of 0 gives false, and 1 or more gives true.
		 */
		private boolean determineFlagValue(XDCFConnection xdcf,
																			 String				strPtrValue)
			throws XDException
			{
				XDForm xdfTriggerClass =
					getDefaultXDForm(xdcf, _S_TRIGGER_CLASS);
				setXDValue(xdfTriggerClass, _S_PTR_TO_DETERMINING_CLASS, new XDValue(strPtrValue));

				int numMras =
					xdfTriggerClass.getXDItemSet().executeQuery();
				return numMras != 0;
			}

		/**
		 * Inserts an empty row 0, attaches the named object to it, and fetches that object's
		 * stored values so the existing item is edited rather than a new one built.
		 */
		private void setFlag(XDCFConnection xdcf, String objectName, boolean newValue)
			throws XDException
			{
				if (objectName == null)
					return;
				XDForm flagClass =
					getDefaultXDForm(xdcf, _S_FLAG_CLASS);
				XDItemSet flagClassItemSet =
					flagClass.getXDItemSet();

				// the new row is inserted at index 0
				flagClassItemSet.insertRowAtBeginning();
				flagClassItemSet.setXDObject(0, xdcf.getXDObject(objectName));
				flagClassItemSet.fetchValues(0);

				XDItem itemToModify =
					flagClassItemSet.getXDItem(0);
				setXDValue(itemToModify, _S_FLAG, new XDValue(newValue));

				// Only this item is marked MODIFY, so executeEdit writes just the flag change for
				// the one row.
				itemToModify.setEditOperation(XDEditOperationENC.MODIFY);
				flagClassItemSet.executeEdit();
			}

		/**
		 * Assigns a value to one item through the property named dbName on its form. A missing
		 * form or property only prints a message.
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
		 * Writes the value onto the form's property itself, which is how determineFlagValue sets
		 * the query condition before executeQuery.
		 */
		private void setXDValue(XDForm form, String dbName, XDValue value)
			throws XDException
			{
				XDFormProperty xdfpValue =
					form.getXDFormPropertyByDBName(dbName);
				if (xdfpValue == null)
					System.out.println("Could not get XDFormProperty with DBName = " + '\"' + dbName + "\".");
				xdfpValue.setXDValue(value);
			}

    /**
     * Returns the default form of the class found by DB name; both the flag update and the count
     * get their item sets from it.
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
