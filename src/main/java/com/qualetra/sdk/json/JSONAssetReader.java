/*
 * Builds a JSON reader over an app asset stream, throwing IOException if it cannot be opened.
 */
package com.qualetra.sdk.json;

import android.content.res.AssetManager;

import java.io.IOException;

public class JSONAssetReader extends JSONReader {
	public JSONAssetReader(AssetManager assets, String assetPath) throws IOException {
		super(assets.open(assetPath));
	}
}
