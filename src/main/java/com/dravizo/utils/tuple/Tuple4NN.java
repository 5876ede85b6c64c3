package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * A non null (NN) tuple4
 * A tuple which is a structure used to represent an ordered set of elements
 * @param <T1> first element's type
 * @param <T2> second element's type
 * @param <T3> third element's type
 * @param <T4> fourth element's type
 */
public class Tuple4NN<T1, T2, T3, T4> extends Tuple4<T1, T2, T3, T4> {

	/**
	 * Creates a tuple by specifying the values of the elements
	 */
	public Tuple4NN(@NonNull T1 _value1, @NonNull T2 _value2, @NonNull T3 _value3, @NonNull T4 _value4){
		// No runtime null check; all four non-null guarantees rest on the annotations alone.
		super(_value1, _value2, _value3, _value4);
	}
	
	/**
	 * @return the value of the first element
	 */
	@Override
	@NonNull
	public T1 get1() {
		// The getters only narrow the annotation; they return whatever the parent holds, which a
		// cast to Tuple4 can still set to null.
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
	 * @return the value of the third element
	 */
	@Override
	@NonNull
	public T3 get3() {
		return super.get3();
	}
	
	/**
	 * @return the value of the fourth element
	 */
	@Override
	@NonNull
	public T4 get4() {
		return super.get4();
	}

	/**
	 * Sets the value of the first element
	 * @param value1 the new value of the first element
	 */
	@Override
	public void set1(@NonNull T1 value1) {
		// The setters pass straight through; the annotation is the only guard against storing
		// null.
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
	
	/**
	 * Sets the value of the third element
	 * @param value3 the new value of the third element
	 */
	@Override
	public void set3(@NonNull T3 value3) {
		super.set3(value3);
	}
	
	/**
	 * Sets the value of the fourth element
	 * @param value4 the new value of the fourth element
	 */
	@Override
	public void set4(@NonNull T4 value4) {
		super.set4(value4);
	}
	
}
