/*
 * An image that only carries a URL, reporting it as its URI and never saving itself to a file.
 */
package org.geometerplus.fbreader.network;

import org.geometerplus.zlibrary.core.image.ZLImage;

public class NetworkThumbnail implements ZLImage {
	private final String url;
	public NetworkThumbnail(String url) {
		this.url = url;
	}
	
	@Override
	public String getURI() {
		return url;
	}

	@Override
	public boolean saveToFile(String url) {
		// Always reports that nothing was saved.
		return false;
	}
	
}
