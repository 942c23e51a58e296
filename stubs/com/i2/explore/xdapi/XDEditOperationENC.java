// Stand-in for the repository server's API (not shipped in the jar): what executeEdit does to a
// row; a new row with none is inserted.
package com.i2.explore.xdapi;

public enum XDEditOperationENC {
   MODIFY,
   DELETE
}
