/*
 * Checks CSM_HAS_PROMOTION on a supplier item, which depends on base prices reached through a
 * CDM_SI_TO_SUPP_ORG link row. The price points at the link through CDM_SUPP_ITEM_TO_SUPP_ORG_PTR,
 * and the link points at the supplier item through CDM_SI_PTR. The tests cover price type, end
 * date, a price with no link, and moving a price from one link to another.
 */
package com.i2.srm.csvc.cstmfnctn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.i2.explore.xdapi.XDItem;

public class BasePriceTest extends RepositoryCase {

   @Test
   public void openPromotionSetsHasPromotionUntilDeleted() throws Exception {
      XDItem itmLink = insert( "CDM_SI_TO_SUPP_ORG", "CDM_SI_PTR",
                               item( "CDM_SUPPLIER_ITEM", "SI-1" ));

      XDItem itmPrice = insert( "CDM_BASE_PRICE", "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmLink,
                                "CDM_PRICE_TYPE", "Promotion" );
      assertEquals( "true", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));

      delete( "CDM_BASE_PRICE", itmPrice );
      assertEquals( "false", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));
   }

   @Test
   public void onlyAPromotionEndingAfterTodayCounts() throws Exception {
      XDItem itmLink = insert( "CDM_SI_TO_SUPP_ORG", "CDM_SI_PTR",
                               item( "CDM_SUPPLIER_ITEM", "SI-1" ));

      // A price whose type is not "Promotion" leaves the flag false.
      insert( "CDM_BASE_PRICE", "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmLink,
              "CDM_PRICE_TYPE", "List" );
      assertEquals( "false", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));

      // End dates are yyyy-MM-dd text. A promotion that ended in the past does not count. The
      // far-future one below turns the flag true even though the expired promotion is still
      // stored.
      insert( "CDM_BASE_PRICE", "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmLink,
              "CDM_PRICE_TYPE", "Promotion", "CDM_EFFECTIVE_END_DATE", "2000-01-01" );
      assertEquals( "false", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));

      insert( "CDM_BASE_PRICE", "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmLink,
              "CDM_PRICE_TYPE", "Promotion", "CDM_EFFECTIVE_END_DATE", "2999-12-31" );
      assertEquals( "true", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));
   }

   @Test
   public void aPriceWithNoLinkChangesNothing() throws Exception {
      item( "CDM_SUPPLIER_ITEM", "SI-1" );

      // This price has no CDM_SUPP_ITEM_TO_SUPP_ORG_PTR, so inserting, modifying and deleting it
      // reaches no supplier item. The flag on SI-1 is never written and reads back null, not
      // "false".
      XDItem itmPrice = insert( "CDM_BASE_PRICE", "CDM_PRICE_TYPE", "Promotion" );
      modify( "CDM_BASE_PRICE", itmPrice, "CDM_EFFECTIVE_END_DATE", "2999-12-31" );
      delete( "CDM_BASE_PRICE", itmPrice );
      assertNull( flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));
   }

   @Test
   public void movingAPromotionRecountsBothSupplierItems() throws Exception {
      XDItem itmFirstLink = insert( "CDM_SI_TO_SUPP_ORG", "CDM_SI_PTR",
                                    item( "CDM_SUPPLIER_ITEM", "SI-1" ));
      XDItem itmSecondLink = insert( "CDM_SI_TO_SUPP_ORG", "CDM_SI_PTR",
                                     item( "CDM_SUPPLIER_ITEM", "SI-2" ));
      XDItem itmPrice = insert( "CDM_BASE_PRICE", "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmFirstLink,
                                "CDM_PRICE_TYPE", "Promotion" );

      // Moving the price to the second link must recount both supplier items: SI-1 drops to false
      // and SI-2 turns true.
      modify( "CDM_BASE_PRICE", itmPrice, "CDM_SUPP_ITEM_TO_SUPP_ORG_PTR", itmSecondLink );
      assertEquals( "false", flag( "CDM_SUPPLIER_ITEM", "SI-1", "CSM_HAS_PROMOTION" ));
      assertEquals( "true", flag( "CDM_SUPPLIER_ITEM", "SI-2", "CSM_HAS_PROMOTION" ));
   }

}
