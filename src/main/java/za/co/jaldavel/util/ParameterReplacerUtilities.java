package za.co.jaldavel.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is meant to provide some auxiliary functionality when loading resources that have
 * parameters inside placeholders that must be replaced.
 * 
 */
public class ParameterReplacerUtilities {
	// The regular expression matching pattern.
	private static final String REGEX_PLACEHOLDER_MATCHER_PATTERN = "\\{\\w+}";

	// Get the very standard logger.
	private static final Logger LOGGER = LoggerFactory.getLogger(ParameterReplacerUtilities.class.getSimpleName());

	// Compile the pattern once for matching.
	private static final Pattern PATTERN_PLACEHOLDER_MATCHER = Pattern.compile(REGEX_PLACEHOLDER_MATCHER_PATTERN);

	/**
	 * No instances of this class may be made.
	 */
	private ParameterReplacerUtilities() {
		// Do nothing.
	}

	/**
	 * Simply replace any parameter placeholders in the given url, depending on the corresponding
	 * value in the {@link Map}. If the map does not contain the given placeholder, or maps it to
	 * null, it is not replaced.
	 * 
	 * @param url
	 *            The {@link String} representing the format that is supposed to be changed to suit the
	 *            placeholders for replacement.
	 * @param pathParameters
	 *            The {@link Map} keyed on the placeholder as it appears in the url, braces included.
	 *            The value object's toString method is used to populate it in to the url.
	 * @return The new {@link String} with all possible placeholders replaced.
	 */
	public static String replaceParameters(String url, Map<String, Object> pathParameters) {
		// Early return if no object is present.
		if (url == null || url.trim().length() == 0 || pathParameters == null || pathParameters.isEmpty()) {
			// A null or blank url is returned as it is, so callers may get null back when they
			// pass null in.
			return url;
		}

		// Get all the placeholders from the object one by one.
		List<String> placeholders = getPlaceHolders(url);
		if (placeholders == null || placeholders.isEmpty()) {
			return url;
		}

		// We have a non-empty List of placeholders, now match the values from the map to the new URL,
		// where possible.
		String newURL = url;
		// The regex finds only braces around letters, digits and underscores. Map keys must
		// include the braces. A repeated placeholder is listed once per occurrence, but
		// String.replace swaps every occurrence on the first pass, so later passes find nothing.
		for (String currentPlaceHolder : placeholders) {
			// See if there is a replacement for this particular value.
			if (pathParameters.get(currentPlaceHolder) != null) {
				Object replacementValue = pathParameters.get(currentPlaceHolder);

				// Replacements are applied one after another to the evolving result. If a value
				// contains the text of a placeholder that also appears in the url and is handled
				// later, that text is replaced as well.
				newURL = newURL.replace(currentPlaceHolder, replacementValue.toString());
			}
		}

		// Set the new URL.
		url = newURL;

		// Send back the new URL.
		return url;
	}

	/**
	 * Replace any placeholders in format <strong>"{VALUE}"</strong> with the value returned by the
	 * corresponding getter of the passed in {@link Object}. If there is no corresponding getter for a
	 * given placeholder, or the getter returns null, it is left as it is. If the getter fails to
	 * execute, null is returned.
	 * 
	 * @param url
	 *            The {@link String} which will be used to build up the new url {@link String}.
	 * @param replacementObject
	 *            The {@link Object} on which the getters will be called to construct the new
	 *            {@link String}.
	 * @return The new {@link String} built up with all possible replacements applied.
	 * 
	 */
	public static String replaceParameters(String url, Object replacementObject) {
		if (url == null || url.trim().length() == 0 || replacementObject == null) {
			return url;
		}

		// Then we get all the replacement elements from the given URL
		List<String> placeholders = getPlaceHolders(url);
		if (placeholders == null || placeholders.isEmpty()) {
			return url;
		}

		// Then we get all the individual methods available.
		Map<String, Method> methods = getMethodMap(replacementObject.getClass());
		// An empty map means the class and its superclasses declare no fields, so nothing can
		// match and the url is returned unchanged.
		if (methods.isEmpty()) {
			return url;
		}

		// Now we actually call the getters, and fill up the replacements for the URL from the given
		// object, and replace them in the new String.
		String newURL = url;
		for (String placeholder : placeholders) {
			// The name without braces is matched against field names. For example, "{userId}"
			// looks up the field "userId".
			String placeHolderName = placeholder.replace("{", "").replace("}", "");

			// Get the corresponding method for the replacement object's class.
			if (methods.containsKey(placeHolderName)) {
				// Then that means there is a corresponding method call that we can find, and we invoke
				// that item on the object.
				try {
					// The getter is invoked with no arguments. A matched public get method that
					// takes parameters throws IllegalArgumentException, which lands in the catch
					// below.
					Object replacementValue = methods.get(placeHolderName).invoke(replacementObject, (Object[]) null);
					if (replacementValue != null) {
						newURL = newURL.replace(placeholder, replacementValue.toString());
					}
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					LOGGER.warn("Errors while trying to build URL replacement. Exception: [{}].", e);

					// A single failure discards all the replacements made so far and returns null.
					// A placeholder with no matching getter, by contrast, is simply left in place.
					return null;
				}
			}
		}

		url = newURL;

		return url;
	}

	/**
	 * Get the placeholders from a given url, if there are any.
	 * 
	 * @param url
	 *            The {@link String} representing the url we intend to replace parts of.
	 * @return A {@link List} of {@link String} elements indicating the placeholders available to
	 *         replace, will never return null, but may return an empty List if there are no matched
	 *         entries in the String.
	 */
	private static List<String> getPlaceHolders(String url) {
		List<String> placeHolders;

		// Set up a List for the data
		if (url == null || url.trim().length() == 0) {
			// This empty list is immutable, which is fine because callers only read the result.
			placeHolders = Collections.emptyList();
		} else {
			placeHolders = new ArrayList<String>(0);

			// Now run through the match, and pull out all the values needed.
			Matcher matcher = PATTERN_PLACEHOLDER_MATCHER.matcher(url);
			while (matcher.find()) {
				// Get the group
				String currentMatch = matcher.group();

				if (currentMatch.trim().length() != 0) {
					placeHolders.add(matcher.group());
				}
			}
		}

		return placeHolders;
	}

	/**
	 * This method fetches all the getters one can invoke on the class that match one of its fields.
	 * 
	 * @param clazz
	 *            The {@link Class} on which all the methods must be found.
	 * @return A {@link Map} of {@link Method} objects, keyed on the names of the fields they return.
	 *         If the class has no fields, an empty Map is returned.
	 * 
	 */
	private static Map<String, Method> getMethodMap(Class<?> clazz) {
		// Get all the fields from the class and its superclasses.
		List<Field> fields = getAllFields(clazz);

		// Early return, the class has no fields to match getters against.
		Map<String, Method> returnValue = null;
		if (fields == null || fields.isEmpty()) {
			returnValue = Collections.emptyMap();

			return returnValue;
		}

		// Else we can populate the data successfully, and thus fill up the map.
		returnValue = new HashMap<>(fields.size());
		// getMethods returns only public methods, including inherited and static ones. Private
		// getters are never found, even though private fields are.
		for (Method currentMethod : clazz.getMethods()) {
			String currentMethodName = currentMethod.getName();

			// All methods must start with "get" to be considered.
			if (currentMethodName.startsWith("get")) {
				for (Field currentField : fields) {
					String currentFieldName = currentField.getName();

					// This method call must match the given field exactly apart from the "get" prefix and
					// case. If there is a match for the given field, then it must be added to the map.
					if (currentMethodName.toLowerCase().endsWith(currentFieldName.toLowerCase()) && (currentMethodName.length() == currentFieldName.length() + 3)) {
						// The match is case-insensitive and the length must be the field length
						// plus the three letters of "get". For example, field "userId" (6) matches
						// "getUserId" (9) and also "getUserid". Overloads and shadowed fields
						// share one key, so the last match in the getMethods order wins.
						returnValue.put(currentFieldName, currentMethod);
					}
				}
			}
		}

		// Send back a valid Map.
		return returnValue;
	}

	/**
	 * This method simply loops over the class hierarchy to retrieve all the declared fields, whatever
	 * their access modifiers. Methods or constructors are not retrieved.
	 * 
	 * @param clazz
	 *            The {@link Class} for which this must be determined.
	 * @return A {@link List} of all the fields of the class and its superclasses. Returns an empty
	 *         {@link List} if there are no fields.
	 */
	private static List<Field> getAllFields(Class<?> clazz) {
		// A null class needs no special handling, as the loop below then leaves the List empty.
		if (clazz == null) {
			Collections.<Field> emptyList();
		}

		List<Field> returnValue = new ArrayList<Field>();

		// The loop stops after Object, whose getSuperclass returns null. Superclass fields are
		// appended after the subclass's own fields.
		while (clazz != null) // Loop all the way up to object
		{
			// Then we simply add the Fields to the List. Don't add that empty List if there are no
			// fields
			Field[] currentFields = clazz.getDeclaredFields();
			if (currentFields != null && currentFields.length > 0) {
				returnValue.addAll(Arrays.asList(currentFields));
			}

			// Continue with the superclass.
			clazz = clazz.getSuperclass();
		}

		// Send back the List.
		return returnValue;
	}
}
