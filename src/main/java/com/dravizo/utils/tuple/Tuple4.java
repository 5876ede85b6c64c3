package com.dravizo.utils.tuple;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * A tuple which is a structure used to represent an ordered set of elements
 * @param <T1> first element's type
 * @param <T2> second element's type
 * @param <T3> third element's type
 * @param <T4> fourth element's type
 */
public class Tuple4<T1, T2, T3, T4> extends Tuple3<T1, T2, T3> {

	@Nullable private T4 value4;
	
	/**
	 * Creates a tuple by specifying the values of the elements
	 */
	public Tuple4(@Nullable T1 _value1, @Nullable T2 _value2, @Nullable T3 _value3, @Nullable T4 _value4){
		super(_value1, _value2, _value3);
		this.value4=_value4;
	}
	
	@Override
	public boolean equals(@Nullable Object obj){
		if (obj == null) {
			return false;
		}
		// Only Tuple4 or a subclass can match here.
		if (obj instanceof Tuple4 == false) {
			return false;
		}
		
		Tuple4<?,?,?,?> otherTuple = (Tuple4<?,?,?, ?>) obj;
		// The parent checks cover the first three values; the fourth is compared last.
		return super.equals(obj) && Utils.isObjectsEqual(value4, otherTuple.value4);
	}
	
	/**
	 * @return the value of the fourth element
	 */
	@Nullable
	public T4 get4() {
		return this.value4;
	}
	
	@Override
	public int hashCode(){
		int result = super.hashCode();
		// Still a plain sum. Example: hashes 1, 2, 3 and 4 give 10, with a null adding 0.
		if(value4!=null) result+=value4.hashCode();
		return result;
	}
	
	/**
	 * Sets the value of the fourth element
	 * @param value4 the new value of the fourth element
	 */
	public void set4(@Nullable T4 value4) {
		this.value4 = value4;
	}
	
}
