/*
 * Maps layout ids to alias ids, and a later put for the same layout replaces the earlier alias.
 * getAlias gives null for an unknown layout, while getAliasOrThrow raises
 * IllegalArgumentException.
 */
package com.obnoria.erp.managers;

import java.util.HashMap;
import java.util.Map;

public class LayoutManager {
  private Map<Integer, Integer> layouts = new HashMap<Integer, Integer>();

  public void put(int layout_id, int layout_item_alias_id) {
    layouts.put(layout_id, layout_item_alias_id);
  }

  public Integer getAlias(int layout_id) {
    return layouts.get(layout_id);
  }

  public int getAliasOrThrow(int layout_id) {
    Integer layoutAlias = layouts.get(layout_id);
    if (layoutAlias == null) {
      throw new IllegalArgumentException("Unknown layout. No layout alias for: " + layout_id);
    }
    return layoutAlias.intValue();
  }
}
