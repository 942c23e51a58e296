/*
 * Checks that CSM_HAS_ACCESSORY on a supplier item follows the CDM_ACCESSORY rows that point at it
 * through CDM_SUPP_ITEM_PTR, using the shared pointer-flag scenario.
 */
package com.i2.srm.csvc.cstmfnctn;

import org.junit.Test;

public class AccessoryTest extends RepositoryCase {

   @Test
   public void insertMoveAndDeleteKeepTheFlag() throws Exception {
      assertFlagFollowsPointer( "CDM_ACCESSORY", "CDM_SUPP_ITEM_PTR",
                                "CDM_SUPPLIER_ITEM", "CSM_HAS_ACCESSORY" );
   }

}
