/*
 * Public entry point that forwards each call unchanged to the package-private CoerceRangesKt, so
 * its results and the exception from coerceIn are the same.
 */
package app.util.ranges;

public abstract class RangesKt extends CoerceRangesKt {
   public static float maxOf(float a, float b) {
      return CoerceRangesKt.maxOf(a, b);
   }

   public static int maxOf(int a, int b) {
      return CoerceRangesKt.maxOf(a, b);
   }

   public static int minOf(int a, int b) {
      return CoerceRangesKt.minOf(a, b);
   }

   public static long minOf(long a, long b) {
      return CoerceRangesKt.minOf(a, b);
   }

   public static int coerceIn(int $this$coerceIn, int minimumValue, int maximumValue) {
      return CoerceRangesKt.coerceIn($this$coerceIn, minimumValue, maximumValue);
   }

   public static IntProgression downTo(int $this$downTo, int to) {
      return CoerceRangesKt.downTo($this$downTo, to);
   }
}
