/*
 * Package-private helpers for comparing and clamping ints, longs and floats, exposed publicly
 * through RangesKt.
 */
package app.util.ranges;

abstract class CoerceRangesKt extends RangeBase {
   public static float maxOf(float a, float b) {
      boolean useSecond;
      // Ties return a, and any comparison with NaN is false, so maxOf(NaN, 1f) returns NaN while
      // maxOf(1f, NaN) returns 1f.
      if(a < b) {
         useSecond = true;
      } else {
         useSecond = false;
      }

      return useSecond?b:a;
   }

   public static int maxOf(int a, int b) {
      boolean useSecond;
      if(a < b) {
         useSecond = true;
      } else {
         useSecond = false;
      }

      return useSecond?b:a;
   }

   public static int minOf(int a, int b) {
      boolean useSecond;
      // Ties return a, as in every helper here.
      if(a > b) {
         useSecond = true;
      } else {
         useSecond = false;
      }

      return useSecond?b:a;
   }

   public static long minOf(long a, long b) {
      boolean initial = false;
      boolean useSecond = initial;
      if(a > b) {
         useSecond = true;
      }

      return useSecond?b:a;
   }

   public static int coerceIn(int $this$coerceIn, int minimumValue, int maximumValue) {
      // An inverted range throws before the value is looked at; otherwise e.g. coerceIn(15, 0, 10)
      // returns 10 and coerceIn(-3, 0, 10) returns 0.
      if(minimumValue > maximumValue) {
         StringBuilder message = new StringBuilder();
         message.append("Cannot coerce value to an empty range: maximum ");
         message.append(maximumValue);
         message.append(" is less than minimum ");
         message.append(minimumValue);
         message.append('.');
         throw new IllegalArgumentException(message.toString());
      } else if($this$coerceIn < minimumValue) {
         return minimumValue;
      } else {
         return $this$coerceIn > maximumValue?maximumValue:$this$coerceIn;
      }
   }

   public static IntProgression downTo(int $this$downTo, int to) {
      // Step -1 makes the progression count down, so downTo(3, 1) yields 3, 2, 1.
      return IntProgression.companion.fromClosedRange($this$downTo, to, -1);
   }
}
