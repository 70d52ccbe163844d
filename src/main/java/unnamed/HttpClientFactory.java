/*
 * Returns an HttpPoster for type 2, a plain HttpClient for type 1 and null for any other type; the
 * enabled flag is not read here.
 */
package unnamed;

/**
 * Creates HTTP clients by request type
 * 
 */
public final class HttpClientFactory {
	public static boolean enabled = true;

	public static HttpClient create(int type, String uri) {
		if (type == 2) {
			return new HttpPoster(uri);
		} else if (type == 1) {
			return new HttpClient(uri);
		} else
			return null;
	}
}
