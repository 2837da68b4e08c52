/*
 * Connects the SDK's plugin callbacks to the Tune SDK. initialize reads advertiserId,
 * conversionKey, packageName and an attributes pattern from the configuration map.
 * onActivityCreated then calls Tune.init and sets isInitialized, and the other lifecycle callbacks
 * and the tracking calls check that flag. Sessions, events and purchases also wait for a platform
 * user id: a resume before setPlatformUserId only marks the launch as pending, and
 * setPlatformUserId later measures that session. The deep link seen on the latest resume is kept
 * for enrichTrackingUserAttributes.
 */
package com.qualetra.sdk.tuneplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.qualetra.sdk.FlareSDKConfig;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.IFlareSDKUserAttributePlugin;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.ma.application.TuneActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TunePlugin extends FlareSDKPlugin
		implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKUserAttributePlugin {

	private final static String LOG_TAG = "TunePlugin";
	/**
	 * Shared by trackEvent to parse date1, date2 and any unknown key's value, so those values must
	 * match this pattern exactly, with milliseconds and a literal Z.
	 */
	private final static SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	static {
		// The trailing Z marks UTC.
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Configuration key whose value becomes userAttributesPattern.
	 */
	private final static String userAttributesPatternKey = "userAttributesPattern";
	private boolean debugLoggingEnabled;
	private String advertiserId;
	private String conversionKey;
	private String packageName;
	private String userAttributesPattern;
	private String deepLink;
	private String platformUserId;
	/**
	 * Set only by onActivityCreated, after Tune.init has run.
	 */
	private boolean isInitialized;
	/**
	 * Set only once setPlatformUserId runs after init, and trackEvent and trackPurchase need it.
	 */
	private boolean userInitialized;
	/**
	 * Set by a resume that comes before the user id is known, and cleared when setPlatformUserId
	 * measures that session.
	 */
	private boolean trackAppLaunchPending;

	public TunePlugin(Application application) {
		super(application);
	}

	@Override
	public boolean initialize(Map<String, Object> configuration, boolean isStagingEnvironment) {
		if (debugLoggingEnabled) Log.d(LOG_TAG, "initialize");
		// Each value is cast to String, so a non-string value in the map throws ClassCastException
		// here.
		advertiserId = (String) configuration.get("advertiserId");
		conversionKey = (String) configuration.get("conversionKey");
		packageName = (String) configuration.get("packageName");
		userAttributesPattern = (String) configuration.get(userAttributesPatternKey);
		// A missing or empty pattern falls back to the SDK default, so the pattern is never null
		// after a call that gets this far.
		if(userAttributesPattern == null || userAttributesPattern.isEmpty()) userAttributesPattern = FlareSDKConfig.DEFAULT_USER_ATTRIBUTES_PATTERN;
		// Both ids are required, but packageName is optional and is only applied in
		// onActivityCreated when it is non-empty.
		if (advertiserId == null || "".equals(advertiserId) || conversionKey == null || "".equals(conversionKey)) {
			Log.w(LOG_TAG, "advertiserId or conversionKey missing, aborting.");
			return false;
		}
		return true;
	}

	@Override
	public void setDebugLogging(boolean enabled) {
		debugLoggingEnabled = enabled;
	}

	@Override
	public void setPlatformUserId(String platformUserId) {
		// Before onActivityCreated has run, the user id is kept and set there.
		this.platformUserId = platformUserId;
		if (isInitialized) {
			Tune.getInstance().setUserId(platformUserId);
			userInitialized = true;
			// Measures the session that onActivityResumed put off because no user id was known
			// yet.
			if (trackAppLaunchPending) {
				trackAppLaunchPending = false;
				Tune.getInstance().measureSession();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Init tune
		Tune.init(getApplication(), advertiserId, conversionKey, true);
		if (packageName != null && !"".equals(packageName)) {
			Tune.getInstance().setPackageName(packageName);
		}
		isInitialized = true;
		// Replays a user id stored before init; the userInitialized check skips the replay once
		// the id has already been applied.
		if (!userInitialized && platformUserId != null) {
			setPlatformUserId(platformUserId);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (isInitialized) {
			TuneActivity.onStart(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isInitialized) {
			TuneActivity.onResume(activity);
			Tune.getInstance().setReferralSources(activity);
			// The link that opened the activity; an intent without one keeps the previous link.
			if (activity.getIntent().getData() != null) {
				deepLink = activity.getIntent().getData().toString();
			}
			// The session is measured once the user id is known
			if (!userInitialized) {
				trackAppLaunchPending = true;
			}
			else {
				Tune.getInstance().measureSession();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (isInitialized) {
			TuneActivity.onStop(activity);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void trackEvent(String eventName, Map<String, Object> payload) {
		// Calls made before both flags are set are dropped, not queued.
		if (isInitialized && userInitialized) {
			TuneEvent tuneEvent = new TuneEvent(eventName);
			if (payload != null) {
				for (Map.Entry<String, Object> entry : payload.entrySet()) {
					if ("revenue".equals(entry.getKey())) {
						// The value goes through String.valueOf, so 4.99 or "4.99" both parse,
						// while text such as "free" throws NumberFormatException and no event is
						// measured.
						tuneEvent.withRevenue(Double.parseDouble(String.valueOf(entry.getValue())));
					}
					else if ("currencyCode".equals(entry.getKey())) {
						tuneEvent.withCurrencyCode(String.valueOf(entry.getValue()));
					}
					else if ("refId".equals(entry.getKey())) {
						tuneEvent.withAdvertiserRefId(String.valueOf(entry.getValue()));
					}
					else if ("receiptData".equals(entry.getKey())
							&& payload.containsKey("receiptSignature")
							|| "receiptSignature".equals(entry.getKey())
							&& payload.containsKey("receiptData")) {
						tuneEvent.withReceipt(String.valueOf(payload.get("receiptData")), String.valueOf(payload.get("receiptSignature")));
					}
					else if ("contentType".equals(entry.getKey())) {
						tuneEvent.withContentType(String.valueOf(entry.getValue()));
					}
					else if ("contentId".equals(entry.getKey())) {
						tuneEvent.withContentId(String.valueOf(entry.getValue()));
					}
					else if ("searchString".equals(entry.getKey())) {
						tuneEvent.withSearchString(String.valueOf(entry.getValue()));
					}
					else if ("rating".equals(entry.getKey())) {
						tuneEvent.withRating(Double.parseDouble(String.valueOf(entry.getValue())));
					}
					else if ("level".equals(entry.getKey())) {
						// Integer.parseInt rejects "3.0", so level and quantity must be
						// whole-number text.
						tuneEvent.withLevel(Integer.parseInt(String.valueOf(entry.getValue())));
					}
					else if ("quantity".equals(entry.getKey())) {
						tuneEvent.withQuantity(Integer.parseInt(String.valueOf(entry.getValue())));
					}
					else if ("date1".equals(entry.getKey())) {
						// A date that fails to parse is logged and skipped, and the event is still
						// measured without it.
						try {
							tuneEvent.withDate1(DATE_FORMAT.parse(String.valueOf(entry.getValue())));
						} catch (ParseException e) {
							Log.w(LOG_TAG, e);
						}
					}
					else if ("date2".equals(entry.getKey())) {
						try {
							tuneEvent.withDate2(DATE_FORMAT.parse(String.valueOf(entry.getValue())));
						} catch (ParseException e) {
							Log.w(LOG_TAG, e);
						}
					}
					else if ("attribute1".equals(entry.getKey())) {
						tuneEvent.withAttribute1(String.valueOf(entry.getValue()));
					}
					else if ("attribute2".equals(entry.getKey())) {
						tuneEvent.withAttribute2(String.valueOf(entry.getValue()));
					}
					else if ("attribute3".equals(entry.getKey())) {
						tuneEvent.withAttribute3(String.valueOf(entry.getValue()));
					}
					else if ("attribute4".equals(entry.getKey())) {
						tuneEvent.withAttribute4(String.valueOf(entry.getValue()));
					}
					else if ("attribute5".equals(entry.getKey())) {
						tuneEvent.withAttribute5(String.valueOf(entry.getValue()));
					}
					else {
						// Unknown keys become date tags if they parse as dates, string tags otherwise
						try {
							// A value such as "gold" fails the date parse and is stored through
							// withTagAsString instead.
							tuneEvent.withTagAsDate(entry.getKey(), DATE_FORMAT.parse(String.valueOf(entry.getValue())));
						} catch (ParseException e) {
							tuneEvent.withTagAsString(entry.getKey(), String.valueOf(entry.getValue()));
						}
					}
				}
			}
			Tune.getInstance().measureEvent(tuneEvent);
		}
	}

	@Override
	public void trackPurchase(double purchasePrice, String currencyCode, String itemId, int quantity) {
		if (isInitialized && userInitialized) {
			List<TuneEventItem> eventItems = new ArrayList<>();
			// The purchase carries a single item holding only itemId, and the quantity is set on
			// the event rather than on the item.
			eventItems.add(new TuneEventItem(itemId));
			TuneEvent purchaseEvent = new TuneEvent("purchase")
					.withRevenue(purchasePrice)
					.withCurrencyCode(currencyCode)
					.withEventItems(eventItems)
					.withQuantity(quantity);
			Tune.getInstance().measureEvent(purchaseEvent);
		}
	}

	@Override
	public void enrichTrackingUserAttributes(Map<String, String> userAttributes) {
		// Nothing is added until a resume has seen an intent with data.
		if (deepLink != null && !deepLink.isEmpty()) {
			FlareSDKUtil.addToMap(userAttributes, deepLink, userAttributesPattern, debugLoggingEnabled);
		}
	}
}
