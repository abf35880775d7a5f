/*
 * Immutable value of four ints, icon and title resource ids plus two type codes, whose equality
 * and hash depend only on those values. Two items built with the same arguments are
 * interchangeable as map keys or in list comparisons.
 */
package com.transsion.theme.mine;

public final class MineItemData {
   private final int iconRes;
   private final int titleRes;
   private final int itemType;
   private final int type;

   public MineItemData(int iconRes, int titleRes, int itemType, int type) {
      this.iconRes = iconRes;
      this.titleRes = titleRes;
      this.itemType = itemType;
      this.type = type;
   }

   public final int getIconRes() {
      return iconRes;
   }

   public final int getItemType() {
      return itemType;
   }

   public final int getTitleRes() {
      return titleRes;
   }

   public final int getType() {
      return type;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("MineItemData(");
      sb.append("iconRes=").append(iconRes).append(", ");
      sb.append("titleRes=").append(titleRes).append(", ");
      sb.append("itemType=").append(itemType).append(", ");
      sb.append("type=").append(type).append(")");
      return sb.toString();
   }

   @Override
   public int hashCode() {
      // Fields are folded in declaration order with multiplier 31. For (1,2,3,4): (1·31+2)=33,
      // 33·31+3=1026, 1026·31+4=31810. Overflow wraps silently.
      return ((Integer.hashCode(iconRes) * 31 + Integer.hashCode(titleRes)) * 31 + Integer.hashCode(itemType)) * 31 + Integer.hashCode(type);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      // instanceof is false for null, so equals(null) returns false. The class is final, so no
      // subclass can break symmetry.
      if (!(other instanceof MineItemData)) return false;
      MineItemData that = (MineItemData) other;
      if (iconRes != that.iconRes) return false;
      if (!(titleRes == that.titleRes)) return false;
      if (!(itemType == that.itemType)) return false;
      if (!(type == that.type)) return false;
      return true;
   }
}
