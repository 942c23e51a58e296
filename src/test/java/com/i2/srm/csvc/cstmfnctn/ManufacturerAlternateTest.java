/*
 * Checks that CSM_HAS_MRA on a manufacturer item follows the CDM_MRA rows that point at it through
 * CDM_MFR_ITEM_PTR, using the shared pointer-flag scenario.
 */
package com.i2.srm.csvc.cstmfnctn;

import org.junit.Test;

public class ManufacturerAlternateTest extends RepositoryCase {

   @Test
   public void insertMoveAndDeleteKeepTheFlag() throws Exception {
      assertFlagFollowsPointer( "CDM_MRA", "CDM_MFR_ITEM_PTR",
                                "CDM_MANUFACTURER_ITEM", "CSM_HAS_MRA" );
   }

}
