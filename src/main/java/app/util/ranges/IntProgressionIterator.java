/*
 * Walks an integer progression from first toward last by a fixed step, handing out one int for
 * each nextInt call.
 */
package app.util.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
   private final int end;
   private boolean hasNextValue;
   private int nextValue;
   private final int step;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      boolean hasNext = true;
      // The progression is empty when the step points away from last, e.g. first 5, last 1, step
      // 1; nextValue is then set to last, so the first nextInt throws.
      if (step > 0 ? first > last : first < last) {
         hasNext = false;
      }

      this.hasNextValue = hasNext;
      if (hasNext) {
         nextValue = first;
      }
      else {
         nextValue = last;
      }
   }

   @Override
   public boolean hasNext() {
      return this.hasNextValue;
   }

   @Override
   public int nextInt() {
      int current = this.nextValue;
      // On reaching end the iterator marks itself done instead of stepping, so it never steps past
      // end. Stopping needs an exact landing on end: first 0, last 10, step 3 goes past 9 to 12.
      if(current == this.end) {
         if(!this.hasNextValue) {
            throw new NoSuchElementException();
         }

         this.hasNextValue = false;
      } else {
         this.nextValue = this.step + current;
      }

      return current;
   }
}
