/*
 * Checks that CSM_HAS_IRA on an internal item follows the CDM_IRA rows that point at it through
 * CDM_INT_ITEM_PTR, using the shared pointer-flag scenario.
 */
package com.i2.srm.csvc.cstmfnctn;

import org.junit.Test;

public class InternalAlternateTest extends RepositoryCase {

   @Test
   public void insertMoveAndDeleteKeepTheFlag() throws Exception {
      assertFlagFollowsPointer( "CDM_IRA", "CDM_INT_ITEM_PTR",
                                "CDM_INTERNAL_ITEM", "CSM_HAS_IRA" );
   }

}
