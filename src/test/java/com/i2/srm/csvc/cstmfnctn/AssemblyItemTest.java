/*
 * Checks that BOM rows keep two item flags in step: CDM_IS_ASSEMBLY on the item named by
 * CDM_PARENT_PTR, and CDM_HAS_WHERE_USED on the item named by CDM_CHILD_PTR. Each test inserts
 * items and BOM rows through the RepositoryCase helpers, then modifies or deletes the BOM rows. It
 * reads every flag back with a fresh query, so what is checked is the effect of the hooks on the
 * stored rows.
 */
package com.i2.srm.csvc.cstmfnctn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.i2.explore.xdapi.XDItem;

public class AssemblyItemTest extends RepositoryCase {

   @Test
   public void insertAndDeleteKeepAssemblyAndWhereUsed() throws Exception {
      XDItem itmParent = item( "CDM_ITEM", "P-1" );
      XDItem itmChild = item( "CDM_ITEM", "C-1" );

      XDItem itmBOM = insert( "CDM_BOM", "CDM_PARENT_PTR", itmParent, "CDM_CHILD_PTR", itmChild );
      // A second BOM row with the same parent and child makes the flags depend on a count.
      // Deleting the first row must leave both flags true, and only deleting this second row
      // clears them.
      XDItem itmOtherBOM = insert( "CDM_BOM", "CDM_PARENT_PTR", itmParent,
                                   "CDM_CHILD_PTR", itmChild );
      assertEquals( "true", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
      assertEquals( "true", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));

      delete( "CDM_BOM", itmBOM );
      assertEquals( "true", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
      assertEquals( "true", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));

      delete( "CDM_BOM", itmOtherBOM );
      assertEquals( "false", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
      assertEquals( "false", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));
   }

   @Test
   public void anEmptyChildPointerTouchesOnlyTheParent() throws Exception {
      XDItem itmParent = item( "CDM_ITEM", "P-1" );
      XDItem itmChild = item( "CDM_ITEM", "C-1" );
      // This BOM row has no child pointer, so only the parent flag is asserted. C-1 is not checked
      // until a child is set.
      XDItem itmBOM = insert( "CDM_BOM", "CDM_PARENT_PTR", itmParent );
      assertEquals( "true", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));

      modify( "CDM_BOM", itmBOM, "CDM_CHILD_PTR", itmChild );
      assertEquals( "true", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));
      // Passing null clears the child pointer, because value() turns null into an XDValue with
      // null text. C-1 must then be recounted to false.
      modify( "CDM_BOM", itmBOM, "CDM_CHILD_PTR", null );
      assertEquals( "false", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));

      delete( "CDM_BOM", itmBOM );
      assertEquals( "false", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
   }

   @Test
   public void changingParentChildOrBothMovesTheFlags() throws Exception {
      XDItem itmP1 = item( "CDM_ITEM", "P-1" );
      XDItem itmP2 = item( "CDM_ITEM", "P-2" );
      XDItem itmC1 = item( "CDM_ITEM", "C-1" );
      XDItem itmC2 = item( "CDM_ITEM", "C-2" );
      XDItem itmBOM = insert( "CDM_BOM", "CDM_PARENT_PTR", itmP1, "CDM_CHILD_PTR", itmC1 );

      // Only the parent moves here. P-1 loses its only BOM row and turns false, P-2 turns true,
      // and the unchanged child C-1 stays true.
      modify( "CDM_BOM", itmBOM, "CDM_PARENT_PTR", itmP2 );
      assertEquals( "false", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
      assertEquals( "true", flag( "CDM_ITEM", "P-2", "CDM_IS_ASSEMBLY" ));
      assertEquals( "true", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));

      modify( "CDM_BOM", itmBOM, "CDM_CHILD_PTR", itmC2 );
      assertEquals( "false", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));
      assertEquals( "true", flag( "CDM_ITEM", "C-2", "CDM_HAS_WHERE_USED" ));
      assertEquals( "true", flag( "CDM_ITEM", "P-2", "CDM_IS_ASSEMBLY" ));

      // Both pointers change in one modify, so the hook receives the old and new parent and child
      // together. Each old item must drop to false and each new item must turn true.
      modify( "CDM_BOM", itmBOM, "CDM_PARENT_PTR", itmP1, "CDM_CHILD_PTR", itmC1 );
      assertEquals( "true", flag( "CDM_ITEM", "P-1", "CDM_IS_ASSEMBLY" ));
      assertEquals( "false", flag( "CDM_ITEM", "P-2", "CDM_IS_ASSEMBLY" ));
      assertEquals( "true", flag( "CDM_ITEM", "C-1", "CDM_HAS_WHERE_USED" ));
      assertEquals( "false", flag( "CDM_ITEM", "C-2", "CDM_HAS_WHERE_USED" ));
   }

}
