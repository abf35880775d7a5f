/*
 * Holds a Java Type together with its raw Class so that generic types can be passed around as
 * values. A subclass such as new TypeToken<List<String>>(){} has its type read from its generic
 * superclass, while fromClass and fromType wrap a given Type. Both paths canonicalize the type,
 * derive the raw class from it and compute the hash once.
 */
package json;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
   final Class rawType;
   final Type type;
   final int hashCode;

   protected TypeToken() {
      // Works only in a subclass that fixes T; a subclass that leaves out the type argument makes
      // getSuperclassTypeArgument throw.
      this.type = getSuperclassTypeArgument(this.getClass());
      this.rawType = $Gson$Types.getRawType(this.type);
      this.hashCode = this.type.hashCode();
   }

   TypeToken(Type type) {
      this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
      this.rawType = $Gson$Types.getRawType(this.type);
      this.hashCode = this.type.hashCode();
   }

   public static TypeToken fromClass(Class type) {
      return new TypeToken(type);
   }

   public static TypeToken fromType(Type type) {
      return new TypeToken(type);
   }

   static Type getSuperclassTypeArgument(Class subclass) {
      Type superclass = subclass.getGenericSuperclass();
      // A raw subclass yields a plain Class here, which has no type argument to read.
      if (superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      } else {
         ParameterizedType parameterized = (ParameterizedType)superclass;
         return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
   }

   public final Class getRawType() {
      return this.rawType;
   }

   public final Type getType() {
      return this.type;
   }

   public final boolean equals(Object o) {
      // Compares the canonical types rather than the raw classes, so List<String> and
      // List<Integer> are not equal.
      return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
   }

   public final int hashCode() {
      return this.hashCode;
   }

   public final String toString() {
      return $Gson$Types.typeToString(this.type);
   }
}
