package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * A non null (NN) tuple2
 * A tuple which is a structure used to represent an ordered set of elements
 * @param <T1> first element's type
 * @param <T2> second element's type
 */
public class Tuple2NN<T1, T2> extends Tuple2<T1, T2> {

	/**
	 * Creates a tuple by specifying the values of the elements
	 */
	public Tuple2NN(@NonNull T1 _value1, @NonNull T2 _value2){
		// No runtime null check is made; the non-null contract rests on the annotations only.
		super(_value1, _value2);
	}
	
	/**
	 * @return the value of the first element
	 */
	@Override
	@NonNull
	public T1 get1() {
		// Only the nullability annotation is narrowed; the value comes unchanged from Tuple2, and
		// set1 or set2 can replace it.
		return super.get1();
	}
	
	/**
	 * @return the value of the second element
	 */
	@Override
	@NonNull
	public T2 get2() {
		return super.get2();
	}
	
	/**
	 * Sets the value of the first element
	 * @param value1 the new value of the first element
	 */
	@Override
	public void set1(@NonNull T1 value1) {
		// Passes straight through; a null still gets stored if a caller ignores the annotation.
		super.set1(value1);
	}
	
	/**
	 * Sets the value of the second element
	 * @param value2 the new value of the second element
	 */
	@Override
	public void set2(@NonNull T2 value2) {
		super.set2(value2);
	}
	
}
