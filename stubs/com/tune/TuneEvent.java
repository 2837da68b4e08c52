// Stand-in for the Tune SDK's event: keeps the name and every value that it was given.
package com.tune;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values and tags only sit in sorted maps that toString prints, while the real Tune SDK's event
 * feeds them into its measurement request. Here the two dates are kept as epoch milliseconds and
 * date tags as text.
 */
public class TuneEvent {
    private final String eventName;
    private final Map<String, Object> values = new TreeMap<>();
    private final Map<String, Object> tags = new TreeMap<>();

    public TuneEvent(String eventName) {
        this.eventName = eventName;
    }

    private TuneEvent with(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        return with("revenue", revenue);
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        return with("currencyCode", currencyCode);
    }

    public TuneEvent withAdvertiserRefId(String refId) {
        return with("refId", refId);
    }

    public TuneEvent withReceipt(String receiptData, String receiptSignature) {
        return with("receiptData", receiptData).with("receiptSignature", receiptSignature);
    }

    public TuneEvent withContentType(String contentType) {
        return with("contentType", contentType);
    }

    public TuneEvent withContentId(String contentId) {
        return with("contentId", contentId);
    }

    public TuneEvent withSearchString(String searchString) {
        return with("searchString", searchString);
    }

    public TuneEvent withRating(double rating) {
        return with("rating", rating);
    }

    public TuneEvent withLevel(int level) {
        return with("level", level);
    }

    public TuneEvent withQuantity(int quantity) {
        return with("quantity", quantity);
    }

    public TuneEvent withDate1(Date date) {
        return with("date1", date.getTime());
    }

    public TuneEvent withDate2(Date date) {
        return with("date2", date.getTime());
    }

    public TuneEvent withAttribute1(String value) {
        return with("attribute1", value);
    }

    public TuneEvent withAttribute2(String value) {
        return with("attribute2", value);
    }

    public TuneEvent withAttribute3(String value) {
        return with("attribute3", value);
    }

    public TuneEvent withAttribute4(String value) {
        return with("attribute4", value);
    }

    public TuneEvent withAttribute5(String value) {
        return with("attribute5", value);
    }

    public TuneEvent withEventItems(List<TuneEventItem> items) {
        return with("eventItems", items);
    }

    public TuneEvent withTagAsDate(String name, Date value) {
        tags.put(name, "Date(" + value.getTime() + ")");
        return this;
    }

    public TuneEvent withTagAsString(String name, String value) {
        tags.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return eventName + " " + values + " tags=" + tags;
    }
}
