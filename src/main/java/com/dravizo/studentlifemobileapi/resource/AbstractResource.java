package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Abstract class that gives {@link #toJSONObject()} method to all its children
 *
 */
public abstract class AbstractResource {	
	
	/**
	 * Subclasses serialise only through reflection over their own declared fields, so nothing here
	 * stores state.
	 */
	public AbstractResource() {
	}
	
	/**
	 * Creates a new AbstractResource from a JSON String
	 * @param json - a non null string (that is JSONObject parsable)
	 * @throws JSONException
	 */
	public AbstractResource(String json) throws JSONException {
		// Unparsable text throws JSONException before any subclass field is set.
		this(new JSONObject(json));
	}
	
	/**
	 * Creates a new AbstractResource from JSONObject
	 * @param json - non null json object
	 */
	public AbstractResource(JSONObject json) {
		//Abstract resource does not need to read it
	}
	
	/**
	 * Converts list of {@link AbstractResource} or base object to a JSONArray via list
	 * @param resources
	 * @return JSONArray
	 */
	public static JSONArray resourceListToJSONArray(List<?> resources) {
		JSONArray json = new JSONArray();
		for (Object o : resources) {
			// Resources become nested objects; any other element, including null, is put into the
			// array unchanged.
			if (o instanceof AbstractResource) {
				o = toJSONObject((AbstractResource)o);
			}
			json.put(o);
		}
		return json;
	}
	
	/**
	 * Takes an AbstractResource and transform it to an equivalent json object where
	 * For each non-static field
	 * 		It does a json.put(field.getName(), field)
	 * 		If the field is a boolean/int/long/double, it is put as such (not a javascript boolean, but the correct java type)
	 * 		If the field is a nested AbstractResourceObject it does nested.toJSONObject() to convert it to a JSON object
	 * 		JSONObject and JSONArray fields are put as they are, Map fields are converted to a JSON object
	 * 		Any other non-null field is treated as a list and converted to a JSON array
	 * 
	 * @param obj
	 * @return
	 */
	public static JSONObject toJSONObject(@NonNull AbstractResource obj) {
		// Resolves to the two-argument overload below without setAccessible. Only fields readable
		// from this class, such as public ones, are serialised; the others fail and are skipped.
		return AbstractSubResource.toJSONObject(obj, false);
	}
	
	/**
	 * Takes an AbstractResource and transform it to an equivalent json object where
	 * For each non-static field
	 * 		It does a json.put(field.getName(), field)
	 * 		If the field is a boolean/int/long/double, it is put as such (not a javascript boolean, but the correct java type)
	 * 		If the field is a nested AbstractResourceObject it does nested.toJSONObject() to convert it to a JSON object
	 * 		JSONObject and JSONArray fields are put as they are, Map fields are converted to a JSON object
	 * 		Any other non-null field is treated as a list and converted to a JSON array
	 *
	 *
	 * @param obj
	 * @param makeFieldsAccessible - if true, a call to setAccessible(true) will be made for all fields
	 * @return
	 */
	public static JSONObject toJSONObject(@NonNull AbstractResource obj, boolean makeFieldsAccessible) {
		JSONObject json = new JSONObject();
		
		// getDeclaredFields returns only the concrete class's own fields, so fields inherited from
		// a parent resource are not written.
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				//skipping static
				continue;
			}
			if (makeFieldsAccessible && !f.isAccessible()) {
				//Accessing private/protected fields requires setting f.setAccessible(true)
				f.setAccessible(true);
			}
			
			String name = f.getName();
			Class type = f.getType();

			try {
				if (type.equals(boolean.class)) {
					json.put(name, f.getBoolean(obj));
				}
				else if (type.equals(int.class)) {
					json.put(name, f.getInt(obj));
				}
				else if (type.equals(long.class)) {
					json.put(name, f.getLong(obj));
				}
				else if (type.equals(double.class)) {
					json.put(name, f.getDouble(obj));
				}
				else if (type.equals(Boolean.class) || type.equals(Integer.class) || type.equals(Long.class) || type.equals(Double.class) || type.equals(String.class)) {
					// A null boxed value or String removes the key, so the field is absent rather
					// than JSON null.
					json.put(name, f.get(obj));
				}
				else {
					//extra case cover automatically sub-objects
					Object val = f.get(obj);
					// Null object fields are left out entirely.
					if (val == null) {
						continue;
					}

					if (val instanceof AbstractResource) {
						// Nested resources are always serialised without setAccessible, whatever
						// this call was given.
						json.put(name, ((AbstractResource)val).toJSONObject());
					}
					else if (val instanceof JSONObject) {
						json.put(name, ((JSONObject)val));
					}
					else if (val instanceof JSONArray) {
						json.put(name, ((JSONArray)val));
					}
					else if (val instanceof Map<?,?>) {
						json.put(name, new JSONObject((Map<?,?>)val));
					}
					else {
						// Any other type is cast to List. A non-List value throws
						// ClassCastException here; the catch below logs it and the field is
						// omitted.
						json.put(name, resourceListToJSONArray((List<?>)val));
					}
				}
			}
			catch (Throwable throwable) {
				//Skip fields that cannot be read
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Failed to read field: " + name, true);
				// One unreadable field does not abort the rest. A NaN or infinite double also
				// lands here, because put rejects it.
				throwable.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * this creates the same result as {@link #toJSONObject()}.{@link JSONObject#toString()}
	 *
	 * @return String
	 */
	public final String toJSONString() {
		return toJSONObject().toString();
	}
	
	/**
	 * @see JSONObject#toString(int)
	 *
	 * @param indentFactor
	 * @return
	 * @throws JSONException
	 */
	public final String toJSONString(int indentFactor) throws JSONException {
		return toJSONObject().toString(indentFactor);
	}
	
	/**
	 * Transform this {@link AbstractResource} to a {@link JSONObject} via reflection
	 *
	 * @return
	 */
	public final JSONObject toJSONObject() {
		return toJSONObject(false);
	}
	
	/**
	 * Transform this {@link AbstractResource} to a {@link JSONObject} via reflection
	 *
	 * @param makeFieldsAccessible - if true, a call to setAccessible(true) will be made for all fields
	 *
	 * @return
	 */
	public final JSONObject toJSONObject(boolean makeFieldsAccessible) {
		return toJSONObject(this, makeFieldsAccessible);
	}
	
	@Override
	public String toString() {
		return toString(this);
	}
	
	/**
	 * Unlike toJSONObject, this includes static fields. Fields this class cannot access print as
	 * "???".
	 */
	private static String toString(Object o) {
		StringBuilder sb = new StringBuilder();
		String className = o.getClass().getName();
		
		Field[] fields = o.getClass().getDeclaredFields();
		sb.append("<").append(className);
		for (Field f : fields) {
			sb.append(" ").append(f.getName()).append("=");
			try {
				sb.append(f.get(o));
			}
			catch (Throwable e) {
				sb.append("???");
			}
		}
		sb.append(" />");
		
		return sb.toString();
	}
	
	/**
	 * Tests two {@link AbstractResource} is equal,
	 * by tests their {@link #toJSONObject()}.{@link JSONObject#toString()} are equal
	 * if exception is thrown -> false
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		else if (o instanceof AbstractResource) {

			// Only the JSON text is compared, not the runtime class.
			AbstractResource otherResource = (AbstractResource)o;
			
			try {
				//Compare the JSON strings (list order matters)
				String myJSON = this.toJSONString();
				String otherJSON = otherResource.toJSONString();
				
				return myJSON.equals(otherJSON);
			}
			catch (Throwable e) {
				// A serialisation failure makes the objects unequal rather than propagating.
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Adds no members, so its static toJSONObject calls resolve to AbstractResource's.
	 */
	public static abstract class AbstractSubResource extends AbstractResource {

		public AbstractSubResource() {
			super();
		}

		public AbstractSubResource(String json) throws JSONException {
			super(json);
		}

		public AbstractSubResource(JSONObject jsonObject) {
			super(jsonObject);
		}
	}
}
