package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * A tuple which is a structure used to represent an ordered set of elements
 * @param <T1> first element's type
 * @param <T2> second element's type
 */
public class Tuple2<T1, T2> {

	@Nullable private T1 value1;
	@Nullable private T2 value2;
	
	/**
	 * Creates a tuple by specifying the values of the elements
	 */
	public Tuple2(@Nullable T1 value1, @Nullable T2 value2){
		this.value1=value1;
		this.value2=value2;
	}
	
	@Override
	public boolean equals(@Nullable Object obj){
		if (obj == null) {
			return false;
		}
		// Subclass instances also pass this check; Tuple3 and Tuple4 add their own stricter type
		// check.
		if (obj instanceof Tuple2 == false) {
			return false;
		}
		
		Tuple2<?,?> otherTuple = (Tuple2<?,?>) obj;
		// The values are compared in order, so (a, b) and (b, a) are only equal when a equals b.
		return Utils.isObjectsEqual(value1, otherTuple.value1) && Utils.isObjectsEqual(value2, otherTuple.value2);
	}
	
	/**
	 * @return the value of the first element
	 */
	@Nullable
	public T1 get1() {
		return this.value1;
	}
	
	/**
	 * @return the value of the second element
	 */
	@Nullable
	public T2 get2() {
		return this.value2;
	}
	
	@Override
	public int hashCode(){
		// A plain sum with null counting as 0, so swapped values hash alike. Example: element
		// hashes 3 and 5 give 8 either way. The hash changes after set1 or set2.
		int result = 0;
		if(value1!=null) result+=value1.hashCode();
		if(value2!=null) result+=value2.hashCode();
		return result;
	}
	
	/**
	 * Sets the value of the first element
	 * @param value1 the new value of the first element
	 */
	public void set1(@Nullable T1 value1) {
		this.value1 = value1;
	}
	
	/**
	 * Sets the value of the second element
	 * @param value2 the new value of the second element
	 */
	public void set2(@Nullable T2 value2) {
		this.value2 = value2;
	}
	
}
