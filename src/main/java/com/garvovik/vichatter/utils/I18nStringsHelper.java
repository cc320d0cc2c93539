/*
 * Turns server codes and numbers into text shown to the user. Each lookup loads one category from
 * the asset named after the current locale plus "_min.json". It converts that category to a string
 * map through the application's ObjectMapper and caches it by category name. setLocale chooses the
 * locale and clears the cache; until it runs, locale is empty and the asset name has no locale
 * prefix. The count helpers pick one of three string resources through getNumberVariant and format
 * the number into it. Failed lookups return the resource error text, a fixed message or the raw
 * code instead of throwing.
 */
package com.garvovik.vichatter.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.VichatterApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class I18nStringsHelper {

	/**
	 * This code gets a fixed message and never reads the asset.
	 */
	private static final int GENERIC_ERROR_CODE = 9999;

	/**
	 * Keyed by category only, not by locale, so switching locales depends on setLocale clearing
	 * it.
	 */
	final static private Map<String, Map<String, String>> messagesCache = new HashMap<String, Map<String, String>>();

	/**
	 * Checked in order by setLocale; any other device language falls back to defaultLocale.
	 */
	private static String[] locales = {"ru", "en"};
	private static String defaultLocale = "en";
    private static String locale = "";

	public static String getErrorString(Context context, int errorCode) {

		String errorMessage;
		if (errorCode == GENERIC_ERROR_CODE) {
			errorMessage = "Не удалось обработать ответ от сервера";
		} else {
			try {
				Map<String, String> errors = getResourcesMap(context, "errors");
				// JSON keys are strings, so the int code is turned into one. A code that is
				// missing gives the unknown-error text plus the code, so 42 gives that text
				// followed by " 42".
				errorMessage = errors.get("" + errorCode);
                if (errorMessage == null) errorMessage = context.getResources().getString(R.string.error_unknown) + " " + errorCode;
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = context.getResources().getString(R.string.error_unknown);
			}
		}
		return errorMessage;
	}

	private static Map<String, String> getResourcesMap(Context context, String category) throws IOException, JsonProcessingException, JsonParseException, JsonMappingException {
        Map<String, String> messages;
		// A cache hit never touches the asset, so a map loaded under an earlier locale stays in
		// use until setLocale clears it.
		if (messagesCache.containsKey(category)){
			messages = messagesCache.get(category);
		} else {
			VichatterApplicationContext app = (VichatterApplicationContext)context.getApplicationContext();
            final String locale = I18nStringsHelper.getLocale();
			InputStream is = context.getAssets().open(locale + "_min.json");
			ObjectMapper mapper=app.getObjectMapper();
			JsonNode parent=mapper.readTree(is);
			JsonNode categoryNode=parent.path(category);
			// The category subtree is written back to JSON text and read again as a plain Map. Any
			// exception here reaches the caller's catch block.
			String messagesString=mapper.writeValueAsString(categoryNode);
			messages = mapper.readValue(messagesString, Map.class);
			// The map is stored only after a successful parse, so a failed load is tried again on
			// the next call.
			messagesCache.put(category, messages);
		}
		return messages;
	}

    public static String getLocale(){
        return locale;
    }
	public static String setLocale(Context context) {
		String locale = defaultLocale;
		// The trailing "_" gives a bare language three characters: "en" becomes "en_", and "ru_RU"
		// becomes "ru_RU_", whose prefix "ru_" matches "ru".
		String realLocale = context.getResources().getConfiguration().locale.toString() + "_";
		String localePrefix = realLocale.substring(0, 3);
		for (String l : locales){
			if (localePrefix.equals(l + "_")){
				locale = l;
				break;
			}
		}
        I18nStringsHelper.locale = locale;
        // Clearing the cache makes each category reload from the new locale's asset on its next
        // use.
        messagesCache.clear();
		return locale;
	}

	public static String getTranslationCategoryName(Context context, String categoryCode) {
		String category;
		try {
			Map<String, String> categories = getResourcesMap(context, "translationCategories");
			category = categories.get(categoryCode);
			// An unknown category code is shown as the code itself, not as an error.
			if (category == null) category = categoryCode;
		} catch (Exception e) {
			e.printStackTrace();
			category = context.getResources().getString(R.string.error_unknown);
		}
		return category;
	}

    public static String getTranslationGender(Context context, String code) {
        String gender;
        try {
            Map<String, String> genders = getResourcesMap(context, "sex");
            // As with categories, a code with no entry is returned unchanged.
            gender = genders.get(code);
            if (gender == null) gender = code;
        } catch (Exception e) {
            e.printStackTrace();
            gender = context.getResources().getString(R.string.error_unknown);
        }
        return gender;
    }

    public static String getChatSystemMessage(Context context, String code, String... params) {
        try {
            final Map<String, String> serverMessages = getResourcesMap(context, "server");
            String message = serverMessages.get(code);
            // Null means the code is not in the server category, and callers get null rather than
            // fallback text.
            if (message == null) return null;
            // Placeholder k is written as k percent signs: the first param replaces the first "%",
            // the next the first "%%", and so on. Shorter runs must come before longer ones, or
            // replaceFirst splits a longer run. Params are quoted, so "$" and "\" in them stay
            // as they are.
            String token = "%";
            for (String param : params) {
                message = message.replaceFirst(token, Matcher.quoteReplacement(param));
                token += "%";
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return "Неизвестное сообщение сервера";
        }
    }

    public static String getHomeMessage(Context context, String code, String... params) {
        try {
            final Map<String, String> serverMessages = getResourcesMap(context, "home");
            String message = serverMessages.get(code);
            if (message == null) return null;
            // Uses the same placeholder substitution as getChatSystemMessage, applied to the home
            // category.
            String token = "%";
            for (String param : params) {
                message = message.replaceFirst(token, Matcher.quoteReplacement(param));
                token += "%";
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return "Неизвестное сообщение сервера";
        }
    }

    /**
     * Picks the plural form: 1 for 1, 21, 31; 2 for 2-4 and 22-24; 5 for 0, 5-20 and 25-30; each
     * hundred the same, so 111-114 take 5. Negative numbers give 0, which callers turn into an
     * empty string.
     */
    private static int getNumberVariant(int n) {
        // The teens test must come first, so 12 gives 5 here before its last digit 2 could give 2.
        if (n % 100 > 4 && n % 100 < 21 || (n % 10 == 0) || (n % 10 >= 5)) return 5;
        if (n % 10 > 1 && n % 10 < 5) return 2;
        if (n % 10 == 1) return 1;
        return 0;
    }

    public static String getAge(Context context, String age) {
        if (age == null) return context.getResources().getString(R.string.age_unknown);
        // parseInt throws NumberFormatException on text that is not a number, and nothing here
        // catches it.
        return getAge(context, Integer.parseInt(age));
    }

    public static String getAge(Context context, Integer age) {
        if (age == null) return context.getResources().getString(R.string.age_unknown);

        final String v1 = context.getResources().getString(R.string.year);
        final String v2 = context.getResources().getString(R.string.years);
        final String v5 = context.getResources().getString(R.string.years_);

        String result = "";
        // Each resource is a format string that takes the number; for example 22 gives variant 2
        // and selects R.string.years.
        switch (getNumberVariant(age)) {
            case 1:	result = String.format(v1, age); break;
            case 2:	result = String.format(v2, age); break;
            case 5:	result = String.format(v5, age); break;
        }
        return result;
    }

    public static String getViewers(Context context, Integer count) {
        final String v1 = context.getResources().getString(R.string.viewer);
        final String v2 = context.getResources().getString(R.string.viewers);
        final String v5 = context.getResources().getString(R.string.viewers_);

        String result = "";
        // count is unboxed for getNumberVariant, and unlike getAge there is no null branch.
        switch (getNumberVariant(count)) {
            case 1:	result = String.format(v1, count); break;
            case 2:	result = String.format(v2, count); break;
            case 5:	result = String.format(v5, count); break;
        }
        return result;
    }


    public static String getTranslationDuration(Context context, Long createdAt) {
        // getTimeInMillis counts milliseconds since the epoch whatever the time zone, so createdAt
        // must be in the same unit.
        final Long now = new GregorianCalendar(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        final String v1 = context.getResources().getString(R.string.hour);
        final String v2 = context.getResources().getString(R.string.hours);
        final String v5 = context.getResources().getString(R.string.hours_);
        Long diff = now - createdAt;
        Integer m;
        // 125 minutes gives hours = 2 and m = 5.
        Integer totalMinutes = (int) (diff / (60*1000));
        Integer hours = totalMinutes / 60;
        String duration = "";
        String sh = "";
        String sm = "";

        switch (getNumberVariant(hours)) {
            case 1:	sh = String.format(v1, hours); break;
            case 2:	sh = String.format(v2, hours); break;
            case 5:	sh = String.format(v5, hours); break;
            default: break;
        }

        // With zero hours the hour text is left out, so 45 minutes gives only the minutes part.
        // The minutes are always appended, including 0, which gives variant 5.
        if (hours > 0) {
            duration += sh + " ";
            m = totalMinutes - hours * 60;
        } else {
            m = totalMinutes;
        }

        final String vm_s = context.getResources().getString(R.string.minute_s);
        final String vm_2s = context.getResources().getString(R.string.minutes_s);
        final String vm_5s = context.getResources().getString(R.string.minutes_s_);

        switch (getNumberVariant(m)) {
            case 1:	sm = String.format(vm_s, m); break;
            case 2:	sm = String.format(vm_2s, m); break;
            case 5:	sm = String.format(vm_5s, m); break;
            default: break;
        }
        duration += sm;
        return duration;
    }

    public static String getGender(Context context, Boolean gender) {
        if (gender == null) return context.getResources().getString(R.string.gender_unknown);
        // true selects the male text and false the female text.
        return context.getResources().getString(gender ? R.string.gender_male : R.string.gender_female);
    }

    public static String getAccountDuration(Context context, Integer accountDuration) {
        final String v1 = context.getResources().getString(R.string.day);
        final String v2 = context.getResources().getString(R.string.days);
        final String v5 = context.getResources().getString(R.string.days_);
        Integer days = 0;
        // Codes 0, 1 and 2 map to 1, 7 and 30 days. Any other code leaves days at 0, which gives
        // variant 5 and formats a 0.
        if (accountDuration == 0)
        {
            days = 1;
        } else if  (accountDuration == 1)
        {
            days = 7;
        } else if  (accountDuration == 2)
        {
            days = 30;
        }
        String result ="";
        switch (getNumberVariant(days)) {
            case 1:	result = String.format(v1, days); break;
            case 2:	result = String.format(v2, days); break;
            case 5:	result = String.format(v5, days); break;
        }
        return result;
    }
}
