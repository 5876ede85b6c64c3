package com.dravizo.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * static class with static helper functions
 *
 */
public class Utils {

	/**
	 * Waits on the given object
	 *
	 * @param obj
	 */
	public static void waitOnObject(Object obj) {
		try {
			obj.wait();
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits on the given object with the given timeout
	 *
	 * @param obj
	 * @param timeout
	 */
	public static void waitOnObject(Object obj, long timeout) {
		try {
			obj.wait(timeout);
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enlarges a number to a fixed string length with 0 prepended to the string if needed
	 *
	 * @param number the number to convert
	 * @param finalStringSize the desired end string size
	 * @return the string representation of the number with the given size
	 */
	public static String numberToString(int number, int finalStringSize) {
		String ret = number + "";
		while (ret.length() < finalStringSize) {
			ret = 0 + ret;
		}
		return ret;
	}

	/**
	 * Checks whether two objects are equal or both null
	 *
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	public static boolean isObjectsEqual(@Nullable Object obj1, @Nullable Object obj2) {
		return (obj1 == obj2) || (obj1 != null && obj2 != null && obj1.equals(obj2));
	}

	/**
	 * Returns obj.hashCode if obj is not null, otherwise returns 0
	 *
	 * @param obj
	 * @return
	 */
	public static int objHashCode(Object obj) {
		return obj == null ? 0 : obj.hashCode();
	}

	/**
	 * Writes the byte array into a file at the given path
	 *
	 * @param fileLocationAbsolutePath the absolute path of the file ot write content into
	 * @param bytes the bytes to write into the file
	 * @throws IOException on any IO exception
	 */
	public static void writeBytesToFile(String fileLocationAbsolutePath, byte[] bytes) throws IOException {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(new File(fileLocationAbsolutePath));
			os.write(bytes);
		}finally {
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Creates a Properties object from a string
	 *
	 * @param str
	 * @return the properties from the given string.
	 *         Returns an empty properties object if any error occur
	 */
	public static Properties createPropertiesFromString(String str) {
		Properties ret = new Properties();

		try {
			ret.load(new ByteArrayInputStream(str.getBytes()));
		}catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Converts the given Properties object to string.
	 *
	 * @param props
	 * @return
	 */
	public static String propertiesToString(Properties props) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			props.store(os, "");
		}catch (IOException e) {
			e.printStackTrace();
		}
		return new String(os.toByteArray());

	}

	/**
	 * Reads the content of a file into a string
	 * @param file the file to read the content of
	 * @return a String with the content of the file
	 * @throws IOException on any IO exception
	 */
	public static String fileContentToString(File file) throws IOException {
		InputStream inputStream = new FileInputStream(file);

		return streamContentToString(inputStream);
	}

	/**
	 * Reads the content of the stream into a String
	 * @param inputStream the input stream to read the content of from
	 * @return a String with the content of the input stream
	 * @throws IOException on any IO exception
	 */
	public static String streamContentToString(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line = bufferedReader.readLine();
			while (line != null) {
				sb.append(line);
				line = bufferedReader.readLine();
				if (line != null) {
					sb.append("\n");
				}
			}
		}finally {
			bufferedReader.close();
		}
		return sb.toString();
	}

	/**
	 * Reads the content of the url into the byte array
	 *
	 * @param urlLocation the file to read the content of
	 * @return a byte[] with the content of the url
	 */
	public static byte[] urlContentToByteArray(String urlLocation) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			URL url = new URL(urlLocation);

			is = (InputStream) url.getContent();
			byte[] buf = new byte[2048];
			int b;
			while ((b = is.read(buf)) != -1) {
				os.write(buf, 0, b);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if (is != null) {
				try {
					is.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return os.toByteArray();
	}

	/**
	 * Reads a given url path and saves it to a local file.
	 *
	 * @param urlLocation
	 * @param storageFilePath
	 * @return the saved file, or null on any exception
	 */
	public static File urlContentToFile(String urlLocation, String storageFilePath) {
		File file = new File(storageFilePath);
		boolean createdEmptyFileSuccessfully = false;
		boolean isErrorOccuredOnGetContent = true;

		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL url = new URL(urlLocation);

			is = (InputStream) url.getContent();
			if (is != null) {
				if (file.createNewFile()) {
					createdEmptyFileSuccessfully = true;
				}else {
					throw new RuntimeException("Could not create file: " + file.getAbsolutePath());
				}
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int b;
				while ((b = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, b);
				}
				isErrorOccuredOnGetContent = false;

			}else {
				return null;
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				}catch (Throwable e) {
					e.printStackTrace();
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					}catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (isErrorOccuredOnGetContent) {
			try {
				if (createdEmptyFileSuccessfully) {
					if (!file.delete()) {
						throw new RuntimeException("Could not delete file: " + file.getAbsolutePath());
					}
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		return file;
	}

	/**
	 * Converts a floating number into a string with 2 digits for decimals and eventually rounding: e.g. 42.2242 is converted to 42.22
	 * @param floatingNumber a floating number to convert
	 * @return a String representation of the floating number
	 */
	public static String floatingNumberToStringWith2Decimal(float floatingNumber) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		return decimalFormat.format(floatingNumber);
	}

	/**
	 * Computes the number of seconds elapsed since the start of the day (local time) for the given time, ignoring seconds
	 * @param timeInMillis the time in milliseconds
	 * @return the hours and minutes of the given time expressed in seconds
	 */
	public static long timeMillisToSecondsFromDayStart(long timeInMillis) {
		Calendar cal = timeMillisToGregorianCalendar(timeInMillis);
		long seconds = 0;
		seconds += cal.get(Calendar.HOUR_OF_DAY) * 3600;
		seconds += cal.get(Calendar.MINUTE) * 60;
		return seconds;
	}

	/**
	 * Creates a GregorianCalendar object from a time in millis
	 * @param timeInMillis the time in milliseconds
	 * @return a GregorianCalendar object created with the given time
	 */
	public static GregorianCalendar timeMillisToGregorianCalendar(long timeInMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeInMillis);
		return cal;
	}

	/**
	 * Creates a ellipsized string of the given text so that it represents at most maxNumberOfCharacters:
	 * e.g. ellipsizeText("Hello World", 9) returns the string "Hello Wo…"
	 * e.g. ellipsizeText("Hello", 9) returns the string "Hello"
	 *
	 * @param text
	 * @param maxNumberOfCharacters
	 * @return
	 */
	public static String ellipsizeText(String text, int maxNumberOfCharacters) {
		if (isStringNullOrEmpty(text)) {
			return "…";
		}
		if (maxNumberOfCharacters < 1) {
			return "…";
		}
		if (text.length() > maxNumberOfCharacters) {
			text = text.substring(0, maxNumberOfCharacters - 1) + "…";
		}
		return text;
	}

	/**
	 * Creates a GregorianCalendar set to the beginning of the current year: only the year field is set,
	 * all the other fields are cleared. The given time is not used.
	 * @param timeInMillis unused
	 * @return a GregorianCalendar object with only the current year set
	 */
	public static GregorianCalendar timeMillisToExactYear(long timeInMillis) {

		//Create a calendar with the current time
		GregorianCalendar c1 = new GregorianCalendar();
		c1.setTimeInMillis(System.currentTimeMillis());

		//Fetch the year field of the first calendar
		int currentYear = c1.get(Calendar.YEAR);

		//Clear the first calendar (clears all fields)
		c1.clear();

		//Set the year to the fetched value
		c1.set(Calendar.YEAR, currentYear);

		return c1;
	}

	/**
	 * Creates a GregorianCalendar set to the beginning of the current day: only the year, month and day of month
	 * fields are set, all the other fields are cleared. The given time is not used.
	 * @param timeInMillis unused
	 * @return a GregorianCalendar object with only the current year, month and day of month set
	 */
	public static GregorianCalendar timeMillisToExactYearMonthDay(long timeInMillis) {
		//Create a calendar with the current time
		GregorianCalendar c1 = new GregorianCalendar();
		c1.setTimeInMillis(System.currentTimeMillis());

		//Fetch the year field and month and dayOfMonth of the first calendar
		int currentYear = c1.get(Calendar.YEAR);
		int currentMonth = c1.get(Calendar.MONTH);
		int currentDayOfMonth = c1.get(Calendar.DAY_OF_MONTH);

		//Clear the first calendar (clears all fields)
		c1.clear();

		//Set the year, month and date to the fetched values
		c1.set(Calendar.YEAR, currentYear);
		c1.set(Calendar.MONTH, currentMonth);
		c1.set(Calendar.DAY_OF_MONTH, currentDayOfMonth);

		return c1;
	}

	/**
	 * Waits for the given duration
	 * @param durationInMillis the duration to wait for
	 */
	public static void sleep(long durationInMillis) {
		try {
			Thread.sleep(durationInMillis);
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares two objects, null being lower than any non null object
	 *
	 * @param comparable1
	 * @param comparable2
	 * @return
	 */
	public static <T> int compareObjects(Comparable<T> comparable1, T comparable2) {
		if (comparable1 == comparable2) {
			return 0;
		}
		if (comparable1 == null) {
			return -1;
		}else if (comparable2 == null) {
			return 1;
		}
		return comparable1.compareTo(comparable2);
	}

	/**
	 * Computes the incremental comparable value for the given day of week (comparable value such that two days X and Y with X before Y in a week will have a comparable value X.comparable < Y.comparable;
	 * DraviZo application wise, Monday should have the lowest comparable value and Sunday should have the highest
	 *
	 * @param dayOfWeek
	 * @return
	 */
	public static int getGregorianDayOfWeekComparableValue(int dayOfWeek) {
		switch (dayOfWeek) {
			case Calendar.MONDAY:
				return 0;
			case Calendar.TUESDAY:
				return 1;
			case Calendar.WEDNESDAY:
				return 2;
			case Calendar.THURSDAY:
				return 3;
			case Calendar.FRIDAY:
				return 4;
			case Calendar.SATURDAY:
				return 5;
			case Calendar.SUNDAY:
				return 6;
		}
		//Unknown day of week
		return Integer.MAX_VALUE;
	}

	/**
	 * Converts the month and 4-digits year of the gregorian date calendar as a month name and the year: e.g.:
	 * "January 2014"
	 *
	 * @param cal
	 * @return
	 */
	public static String getMonthAndYearString(GregorianCalendar cal) {
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] months = symbols.getMonths();
		String ret = months[(cal.get(Calendar.MONTH))] + " " + cal.get(Calendar.YEAR);
		ret = toUpperCase(ret.substring(0, 1)) + ret.substring(1, ret.length());
		return ret;
	}

	/**
	 * Returns the short month name of the calendar's month, with its first letter in upper case: e.g. "Jan"
	 * @param cal
	 * @return
	 */
	public static String getShortMonthString(GregorianCalendar cal) {
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] shortMonth = symbols.getShortMonths();
		String ret = shortMonth[(cal.get(Calendar.MONTH))];
		ret = toUpperCase(ret.substring(0, 1)) + ret.substring(1, ret.length());
		return ret;
	}

	/**
	 * converts a kelvin temperature t0 a celsius temperature
	 * @param kelvinTemperature the kelvin temperature to convert to celsius
	 * @return the converted in celsius degrees
	 */
	public static int kelvinToCelsius(int kelvinTemperature) {
		return kelvinTemperature - 273;
	}

	/**
	 * converts a kelvin temperature t0 a fahrenheit temperature
	 * @param kelvinTemperature the kelvin temperature to convert to fahrenheit
	 * @return the converted in fahrenheit degrees
	 */
	public static int kelvinToFahrenheit(int kelvinTemperature) {
		return (int) ((kelvinToCelsius(kelvinTemperature) * 1.8) + 32);
	}

	/**
	 * Computes the MD5 of a string
	 *
	 * @param string
	 * @return the string's md5
	 */
    public static String stringToMD5(String string){
    	if (string == null) {
    		return "";
    	}

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] md5 = md.digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(2*md5.length);
            for (byte b : md5) {
                    sb.append(String.format("%02x", b&0xff));
            }

            return sb.toString();
        }catch (NoSuchAlgorithmException e) {
            return "";
        }catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns a lower case string where all diacritics are removed
     *
     * @param string
     * @return
     */
    public static String normalizeString(String string) {
    	if (string == null) {
    		return null;
    	}

    	string = toLowerCase(string);

		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		String temp = Normalizer.normalize(string, Normalizer.Form.NFD);
		return pattern.matcher(temp).replaceAll("");
    }

    /**
     * An instance of this class caches the normalized version of strings. Each time the normalization is to be performed for a string this class will cache the result and reuse later.
     * This object should be reused and kept locally. It creates a cache that will disapear when the object is garbage collected
     *
     *
     */
    public static class StringCachedNormalizer {
    	private final Map<String, String> cacheMap;

    	public StringCachedNormalizer() {
    		this.cacheMap = new HashMap<String, String>();
    	}

    	/**
    	 * returns the normalized version of the given string.
    	 * will cache the normalized result for later calls.
    	 * will return the normalized string
    	 *
    	 * @param string the string to normalize
    	 * @return the normalized version of the string. This value may be a cached version.
    	 */
    	public String normalizeString(String string) {
    		if (string == null) {
    			return null;
    		}

    		if ("".equals(string)) {
    			return "";
    		}

    		String normalized = cacheMap.get(string);
    		if (normalized == null) {
    			normalized = Utils.normalizeString(string);
    			cacheMap.put(string, normalized);
    		}

    		return normalized;
    	}
    }

    /**
     * converts a string to lower case
     * @param str the string to convert
     * @return the lower case version of the given string
     */
    public static String toLowerCase(String str) {
    	return str.toLowerCase(Locale.getDefault());
    }

    public static String toUpperCase(String str) {
    	return str.toUpperCase(Locale.getDefault());
    }

    /**
     * Checks whether an email string is valid or not using simple regex (does not mean the email address _exists_)
     * @param email the email to check
     * @return true if the string is a syntactically valid string false otherwise
     */
	public static boolean isValidEmailString(String email) {
		if (email == null) {
			return false;
		}
		if (email.length() <= 2 || !email.matches(".+@.+\\..+")) {
			return false;
		}
		return true;
	}

	/**
	 * Truncates the string up to the given number of characters
	 * @param str the string to truncate
	 * @param maxNumberOfCharacters the maximum number of characters of the returned string
	 * @return str if the string is null or the maximum number of characters is greater or equal to the number of characters of str, otherwise truncates the string to the at most maxNumberOfCharacters
	 */
	public static String stringToMaxLengthString(String str, int maxNumberOfCharacters) {
		if (str == null) {
			return null;
		}
		if (str.length() > maxNumberOfCharacters) {
			return str.substring(0, maxNumberOfCharacters);
		}
		return str;
	}

	/**
	 * Checks whether a string is null or "" (empty)
	 *
	 * @param str
	 * @return
	 */
	public static boolean isStringNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Checks whether a string is null or is "" (empty) after trimming it (removing all begining and ending whitespace characters like space, tab, newlines, ..)
	 *
	 * @param str
	 * @return
	 */
	public static boolean isTrimmedStringNullOrEmpty(String str) {
		if (str == null) {
			return true;
		}
		return isStringNullOrEmpty(str.trim());
	}

	/**
	 * Takes a variable number of strings and concatenates them together with a dash separator, ignoring null or empty strings.
	 *
	 * @param strings
	 * @return An empty string if the list is empty or contains all null/empty strings. A string containing a concatenation of all the non null/empty strings with a " - " separator otherwise
	 * eg: "hello - world"
	 */
	public static String getDashSeparatedString(String... strings) {
		if (strings == null || strings.length == 0) {
			return "";
		}

		List<String> nonEmptyStrings = new ArrayList<String>();
		for (String string : strings) {
			if (!isStringNullOrEmpty(string)) {
				nonEmptyStrings.add(string);
			}
		}

		if (nonEmptyStrings.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(nonEmptyStrings.get(0));
		for (int i = 1;i < nonEmptyStrings.size();i++) {
			sb.append(" - ");
			sb.append(nonEmptyStrings.get(i));
		}

		return sb.toString();
	}

	/**
	 * Closes the closeable element (handling null elements safely)
	 *
	 * @param closeable
	 */
	public static void attemptCloseCloseable(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a short description of the given throwable: its string representation, its first stack trace element
	 * and, if that element is not from the application package, the first element from the application package,
	 * followed by the name of the given thread
	 *
	 * @param thread the thread on which the throwable occurred
	 * @param throwable the throwable to describe
	 * @return the short description string
	 */
	public static String getExceptionShortDescriptionString(Thread thread, Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		if (throwable == null) {
			sb.append("NULL THROWABLE");
		}else {
			sb.append(throwable.toString());
			StackTraceElement[] stackTrace = throwable.getStackTrace();
			if (stackTrace != null) {
				boolean firstElementAppended = false;
				for (StackTraceElement element : stackTrace) {
					if (element == null) {
						continue;
					}
					String elementString = element.toString();
					if (firstElementAppended) {
						if (elementString.startsWith("com.dravizo")) {
							sb.append(" @");
							sb.append(elementString);
							break;
						}
					}else {
						sb.append(" @");
						sb.append(elementString);
						if (elementString.startsWith("com.dravizo")) {
							break;
						}
						firstElementAppended = true;
					}
				}
			}
		}
		sb.append(" ").append("{").append(thread == null ? "NULLTHREAD" : thread.getName()).append("}");
		return sb.toString();
	}

	private static String getStackTraceElementShortString(StackTraceElement element, Integer lineNumber, String tag, String message) {
		return "(@" + element.getFileName() + ":" + (lineNumber == null ? element.getLineNumber() : lineNumber.intValue()) + ") {" + tag + "} " + message;
	}

	/**
	 * Checks if the system is using 24 hour locale (in which case time should be
	 * displayed without the AM/PM suffix)
	 *
	 * @return true if the system is 24 hour locale, false otherwise
	 */
	public static boolean is24HourLocale() {
		boolean is24HourFormat = false;
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		Date date = new Date();
	    String dateString = dateFormat.format(date);
	    if (!(dateString.contains(" AM") || dateString.contains(" PM"))) {
	    	is24HourFormat = true;
	    }
		return is24HourFormat;
	}

	public static boolean isUSMonthFormat(@NonNull Locale locale) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.clear();
		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 14);
		DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		String dateString = shortDateFormat.format(new Date(cal.getTimeInMillis()));
		return dateString.contains("1/14");
	}

	public static boolean isUsingMetricSystem(Locale locale) {
		String countryCode = locale.getCountry();
		return !"US".equals(countryCode) && !"LR".equals(countryCode) && !"MM".equals(countryCode);
	}

	/**
     * Converts an array of Objects separated by a coma
     * @param array the array of objects to convert
     * @return the string representation of the objects
     */
	public static <T> String objectCollectionToString(T[] array) {
		List<T> collection = new ArrayList<T>();
		Collections.addAll(collection, array);
		return objectCollectionToString(collection);
	}

	/**
     * Converts a collection of Objects separated by a coma
     * @param collection the collection of objects to convert
     * @return the string representation of the objects
     */
	@NonNull
	public static <T> String objectCollectionToString(Collection<T> collection) {
		return objectCollectionToStringWithSeparator(collection, ",");
	}

	/**
     * Converts a collection of Objects separated by a defined separator
     * @param collection the collection of objects to convert
     * @param separator the separator with which to separate the objects
     * @return the string representation of the objects
     */
	@NonNull
	public static <T> String objectCollectionToStringWithSeparator(Collection<T> collection, String separator) {
		StringBuilder builder = new StringBuilder();
		if (collection == null || collection.isEmpty()) {
			return "";
		}

		Iterator<T> iter = collection.iterator();
		if (!iter.hasNext()) {
			return "";
		}
		builder.append(iter.next());
		while (iter.hasNext()) {
			T next = iter.next();
			builder.append(separator);
			builder.append(next.toString());
		}
		return builder.toString();
	}

	/**
     * Converts a string (comma separated) to a list of long
     * @param str A coma separated list of longs
     * @return An empty list if the string is null or an empty string, the numbers parsed before the error if an error occurs, or the list of numbers if everything goes smoothly
     */
    public static List<Long> stringToLongsList(String str) {
		List<Long> longs = new ArrayList<Long>();
		if (str == null || "".equals(str)) {
			return longs;
		}
		try {
			String splits[] = str.split(",");
			for (String s : splits) {
				Long l = Long.valueOf(s);
				longs.add(l);
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}
		return longs;
    }

    /**
     * Converts a string (comma separated) to a list of int
     * @param str A coma separated list of ints
     * @return An empty list if the string is null or an empty string, the numbers parsed before the error if an error occurs, or the list of numbers if everything goes smoothly
     */
    @NonNull
    public static List<Integer> stringToIntegersList(String str) {
    	List<Integer> ids = new ArrayList<Integer>();
    	if (str == null || "".equals(str)) {
    		return ids;
    	}
    	try {
    		String splits[] = str.split(",");
    		for (String s : splits) {
    			Integer id = Integer.valueOf(s);
    			ids.add(id);
    		}
    	}catch (Throwable t) {
    		t.printStackTrace();
    	}
    	return ids;
	}

	/**
     * Converts a string (comma separated) to a list of string
     * @param str A coma separated list of strings
     * @return An empty list if the string is null, an empty string or if an error occurs, or the list of strings if everything goes smoothly
     */
	public static List<String> stringToStringList(String str) {
		List<String> strings = new ArrayList<String>();
		if (str == null) {
			return strings;
		}
		if ("".equals(str)) {
			return strings;
		}
		try {
			String splits[] = str.split(",");
			Collections.addAll(strings, splits);
		}catch (Throwable t) {
			t.printStackTrace();
		}
		return strings;
    }

	
	/**
	 * @return the name of the language currently being used, or "en" if it could not be retrieved
	 */
	public static String getSystemLangage() {
		String language;
		try {
			language = Locale.getDefault().getLanguage();
		}catch (Throwable e) {
			e.printStackTrace();
			language = "en";
		}
		return language;
	}

	public static Class<?> getNonAnonymousClass(Class<?> clazz) {
		while (clazz != null && clazz.isAnonymousClass()) {
			clazz = clazz.getSuperclass();
		}
		return clazz;
	}

	/**
	 * Converts a youtube video url to an image url (from /watch?v=xxxxxxxx to /vi/xxxxxxxx/0.jpg)
	 *
	 * @param urlLocation the initial url to modify
	 * @return the url /vi/xxxxxxxx/0.jpg) where /watch?v=xxxxxxxx is the initial String
	 */
	public static String getYoutubeVideoImageUrl(String urlLocation) {
		return "http://img.youtube.com/vi/" + urlLocation.replaceAll("http.*[?&]v=", "").replaceAll("&.*", "") + "/0.jpg";
	}

	/**
	 * Connects to the given URL without following redirects to retrieve the url it is redirected to
	 *
	 * @param link
	 * @return The url redirected to or null if an error occurs
	 */
	private static String s_getRedirectedURL(String link){
	    HttpURLConnection con;
	    String redirectedUrl = null;
	    try {
			URL url = new URL(link);
			con = (HttpURLConnection) url.openConnection();
		    con.setInstanceFollowRedirects(false);
		    con.connect();
		    con.getResponseCode();
		    redirectedUrl = con.getHeaderField("Location");
	    }catch (Throwable t) {
	    	t.printStackTrace();
	    }
    	return redirectedUrl;
	}

	public static String getFirstRedirectedURL(String baseURL) {
		return getFirstRedirectedURL(baseURL, 1);
	}

	/**
	 * Gets the first redirect of the given base URL,
	 * as long as there is a redirect of the given base URL
	 *
	 * @param baseURL
	 * @param maxNumberRedirects
	 * @return the first redirected URL, or the current url otherwise/if an error occurs
	 */
	private static String getFirstRedirectedURL(String baseURL, int maxNumberRedirects) {
		String currentURL = baseURL;
		int numberOfRedirects = 0;
		do {
			String redirectedURL = Utils.s_getRedirectedURL(currentURL);
			if (redirectedURL == null) {
				redirectedURL = currentURL;
			}
			numberOfRedirects += 1;
			if (redirectedURL == null || redirectedURL.equals(currentURL)) {
				/*
				 * Case 1:
				 * Cannot contact url OR server is redirecting to current URL
				 */
				break;
			}
			if (numberOfRedirects >= maxNumberRedirects) {
				/*
				 * Case 2:
				 * There is a redirect
				 * but the number of redirects assigned has been reached
				 */
				currentURL = redirectedURL;
				break;
			}
			currentURL = redirectedURL;
		}while (true);
		return currentURL;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Attempts to get a valid JSON boolean value
	 * @param o the JSON object to get the value from
	 * @param booleanName the name of the value to get
	 * @return the named value from the JSON object as a Boolean
	 * @throws JSONException if the value could not be read as a boolean
	 */
	public static Boolean getJSONBoolean(JSONObject o, String booleanName) throws JSONException {

		Object s = o.get(booleanName);
		if (s instanceof Boolean) {
			return (Boolean) s;
		}

		if (s instanceof Integer) {
			return ((Integer) s).intValue() != 0;
		}

		throw new JSONException("The field \"" + booleanName + "\" could not be read as a Boolean");
	}
	@Nullable
	public static Boolean getJSONOptionalBoolean(JSONObject o, String booleanName) {
		return getJSONOptionalBoolean(o, booleanName, null);
	}
	public static Boolean getJSONOptionalBoolean(JSONObject o, String booleanName, Boolean defaultValue) {
		try {
			return getJSONBoolean(o, booleanName);
		}catch (JSONException e) {
			return defaultValue;
		}
	}

	public static List<Integer> getJSONIntegerArray(JSONArray array) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0;i < array.length();i++) {
			ids.add(array.getInt(i));
		}
		return ids;
	}

	public static List<Integer> getJSONIntegerArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<Integer>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		return getJSONIntegerArray(array);
	}

	public static List<String> getJSONStringArray(JSONArray array) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (int i = 0;i < array.length();i++) {
			ids.add(array.getString(i));
		}
		return ids;
	}
	public static List<JSONObject> getJSONObjectsArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<JSONObject>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (int i = 0;i < array.length();i++) {
			ret.add(array.getJSONObject(i));
		}
		return ret;
	}

	public static Map<String, String> getJSONObjectsMap(JSONObject source, String fieldName) throws JSONException {
		Map<String, String> map = new TreeMap<String, String>();
		if (!source.has(fieldName)) {
			return map;
		}
		final JSONObject jsonObject = source.getJSONObject(fieldName);
		Iterator<?> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = jsonObject.getString(key);
			map.put(key, value);
		}
		return map;
	}

	public static List<String> getJSONStringArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<String>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		return getJSONStringArray(array);
	}

	public static Integer getJSONOptionalInteger(JSONObject source, String fieldName) {
		return getJSONOptionalInteger(source, fieldName, null);
	}
	public static Integer getJSONOptionalInteger(JSONObject source, String fieldName, Integer defaultValue) {
		try {
			return Integer.valueOf(source.getInt(fieldName));
		}catch (JSONException e) {
			return defaultValue;
		}
	}

	public static Long getJSONOptionalLong(JSONObject source, String fieldName) {
		return getJSONOptionalLong(source, fieldName, null);
	}
	public static Long getJSONOptionalLong(JSONObject source, String fieldName, Long defaultValue) {
		try {
			return Long.valueOf(source.getLong(fieldName));
		}catch (JSONException e) {
			return defaultValue;
		}
	}

	@Nullable
	public static String getJSONOptionalString(JSONObject source, String fieldName) {
		return getJSONOptionalString(source, fieldName, null);
	}
	public static String getJSONOptionalString(JSONObject source, String fieldName, String defaultValue) {
		try {
			return String.valueOf(source.getString(fieldName));
		}catch (JSONException e) {
			return defaultValue;
		}
	}

	public static List<Tuple2<Long, Long>> getJSONLongCoupleArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<Tuple2<Long,Long>>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		List<Tuple2<Long, Long>> ret = new ArrayList<Tuple2<Long,Long>>();
		for (int i = 0;i < array.length();i++) {
			final JSONArray couple = array.getJSONArray(i);
			ret.add(new Tuple2<Long, Long>(
					Long.valueOf(couple.getString(0)),
					Long.valueOf(couple.getString(1))
			));
		}
		return ret;
	}

	public static List<Tuple2<String, Integer>> getJSONStringAndIntegerArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<Tuple2<String,Integer>>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		List<Tuple2<String, Integer>> ret = new ArrayList<Tuple2<String,Integer>>();
		for (int i = 0;i < array.length();i++) {
			final JSONArray couple = array.getJSONArray(i);
			ret.add(new Tuple2<String, Integer>(
					couple.getString(0),
					couple.getInt(1)
			));
		}
		return ret;
	}

	public static List<Tuple2<String, String>> getJSONStringCoupleArray(JSONObject source, String fieldName) throws JSONException {
		if (!source.has(fieldName)) {
			return new ArrayList<Tuple2<String,String>>();
		}
		final JSONArray array = source.getJSONArray(fieldName);
		List<Tuple2<String, String>> ret = new ArrayList<Tuple2<String,String>>();
		for (int i = 0;i < array.length();i++) {
			final JSONArray couple = array.getJSONArray(i);
			ret.add(new Tuple2<String, String>(
					couple.getString(0),
					couple.getString(1)
			));
		}
		return ret;
	}

	public static Map<String, String> getJSONStringCoupleArrayAsMap(JSONObject source, String fieldName) throws JSONException {
		Map<String, String> ret = new TreeMap<String, String>();
		List<Tuple2<String, String>> jsonStringCoupleArray = getJSONStringCoupleArray(source, fieldName);
		for (Tuple2<String, String> couple : jsonStringCoupleArray) {
			ret.put(couple.get1(), couple.get2());
		}
		return ret;
	}
}
