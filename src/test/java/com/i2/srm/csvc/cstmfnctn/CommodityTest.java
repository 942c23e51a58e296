/*
 * Checks that each commodity has a CDM_COMMODITY_ITEM kept in step with it, pointing back through
 * CDM_BELONGS_TO_COMMODITY_PTR. The commodity item copies the commodity's ID, creator and
 * description and has item type "C". Modifying the commodity updates that copy. Deleting the
 * commodity removes the item, except in the third test, where a supplier item also belongs to the
 * commodity.
 */
package com.i2.srm.csvc.cstmfnctn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

public class CommodityTest extends RepositoryCase {

   @Test
   public void commodityItemMirrorsTheCommodity() throws Exception {
      XDItem itmCommodity = insert( "CDM_COMMODITY", "CDM_COMMODITY_ID", "COM-1",
                                    "CDM_CREATOR_PTR", "U-1", "CDM_DESCRIPTION", "Bolts" );
      // The query matches the back pointer against the commodity's object name, and exactly one
      // mirrored item is expected.
      XDItemSet set = query( "CDM_COMMODITY_ITEM", "CDM_BELONGS_TO_COMMODITY_PTR", itmCommodity );
      assertEquals( 1, set.getTotalItemCount() );
      assertEquals( "COM-1", get( set.getXDItem( 0 ), "CDM_ITEM_ID" ));
      assertEquals( "U-1", get( set.getXDItem( 0 ), "CDM_CREATOR_PTR" ));
      assertEquals( "Bolts", get( set.getXDItem( 0 ), "CDM_DESCRIPTION" ));
      assertEquals( "C", get( set.getXDItem( 0 ), "CDM_ITEM_TYPE" ));

      modify( "CDM_COMMODITY", itmCommodity, "CDM_DESCRIPTION", "Nuts" );
      set = query( "CDM_COMMODITY_ITEM", "CDM_BELONGS_TO_COMMODITY_PTR", itmCommodity );
      assertEquals( "Nuts", get( set.getXDItem( 0 ), "CDM_DESCRIPTION" ));
      assertEquals( "COM-1", get( set.getXDItem( 0 ), "CDM_ITEM_ID" ));

      delete( "CDM_COMMODITY", itmCommodity );
      // query builds a fresh form on each call, so criteria from earlier queries do not carry
      // over. With no criteria given, it counts every commodity item in the store.
      assertEquals( 0, query( "CDM_COMMODITY_ITEM" ).getTotalItemCount() );
   }

   @Test
   public void anEditThatChangesNoMirroredValueLeavesTheItemAlone() throws Exception {
      XDItem itmCommodity = insert( "CDM_COMMODITY", "CDM_COMMODITY_ID", "COM-1",
                                    "CDM_DESCRIPTION", "Bolts" );
      XDItem itmCommodityItem = query( "CDM_COMMODITY_ITEM" ).getXDItem( 0 );
      // The commodity item is edited directly. The commodity is then saved with the description it
      // already had, so no mirrored value changes and the direct edit must survive.
      modify( "CDM_COMMODITY_ITEM", itmCommodityItem, "CDM_DESCRIPTION", "Edited" );

      modify( "CDM_COMMODITY", itmCommodity, "CDM_DESCRIPTION", "Bolts" );
      assertEquals( "Edited", get( query( "CDM_COMMODITY_ITEM" ).getXDItem( 0 ),
                                   "CDM_DESCRIPTION" ));
   }

   @Test
   public void aDependentItemKeepsTheCommodityItemOnDelete() throws Exception {
      XDItem itmCommodity = insert( "CDM_COMMODITY", "CDM_COMMODITY_ID", "COM-1" );
      // A supplier item of type "S" also belongs to the commodity. After the commodity is deleted,
      // one CDM_COMMODITY_ITEM row is expected to remain.
      insert( "CDM_SUPPLIER_ITEM", "CDM_ITEM_TYPE", "S",
              "CDM_BELONGS_TO_COMMODITY_PTR", itmCommodity );

      delete( "CDM_COMMODITY", itmCommodity );
      assertEquals( 1, query( "CDM_COMMODITY_ITEM" ).getTotalItemCount() );
   }

}
