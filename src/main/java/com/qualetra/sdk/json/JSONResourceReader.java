/*
 * Builds a JSON reader over the stream of a raw resource, chosen by its id.
 */
package com.qualetra.sdk.json;

import android.content.res.Resources;

public class JSONResourceReader extends JSONReader {
	public JSONResourceReader(Resources resources, int resourceId) {
		super(resources.openRawResource(resourceId));
	}
}
