/*
 * Path parameter holding a pair of integers, written as "first;second" without URL encoding, e.g.
 * (5, 10) gives "5;10".
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

import com.dravizo.utils.tuple.Tuple2NN;

public class HTTPRequestPathIntegerRangeParam extends AbstractHTTPRequestPathParam<Tuple2NN<Integer, Integer>>{

	@Override
	protected String valueToString(Tuple2NN<Integer, Integer> value) {
		return String.valueOf(value.get1()) + ';' + String.valueOf(value.get2());
	}
}
