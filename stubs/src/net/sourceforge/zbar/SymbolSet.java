/*
 * Stand-in for ZBar's SymbolSet (ZBar is not served by a registry here): the codes found in the
 * last scanned image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
