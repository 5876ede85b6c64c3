package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * A tuple which is a structure used to represent an ordered set of elements
 * @param <T1> first element's type
 * @param <T2> second element's type
 * @param <T3> third element's type
 */
public class Tuple3<T1, T2, T3> extends Tuple2<T1, T2> {

	@Nullable private T3 value3;
	
	/**
	 * Creates a tuple by specifying the values of the elements
	 */
	public Tuple3(@Nullable T1 _value1, @Nullable T2 _value2, @Nullable T3 _value3){
		super(_value1, _value2);
		this.value3=_value3;
	}
	
	@Override
	public boolean equals(@Nullable Object obj){
		if (obj == null) {
			return false;
		}
		// Only Tuple3 or a subclass can match here, though Tuple2.equals alone would accept one.
		if (obj instanceof Tuple3 == false) {
			return false;
		}
		
		Tuple3<?,?,?> otherTuple = (Tuple3<?,?,?>) obj;
		// super.equals covers the first two values, then the third is compared.
		return super.equals(obj) && Utils.isObjectsEqual(value3, otherTuple.value3);
	}
	
	/**
	 * @return the value of the third element
	 */
	@Nullable
	public T3 get3() {
		return this.value3;
	}
	
	@Override
	public int hashCode(){
		int result = super.hashCode();
		// Extends the plain sum. Example: element hashes 3, 5 and 7 give 15 in any order.
		if(value3!=null) result+=value3.hashCode();
		return result;
	}
	
	/**
	 * Sets the value of the third element
	 * @param value3 the new value of the third element
	 */
	public void set3(@Nullable T3 value3) {
		this.value3 = value3;
	}
	
}
