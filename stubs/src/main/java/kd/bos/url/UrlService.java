/*
 * Stand-in for the platform's URL service. The domain context URL is the "kd.domain.contextUrl"
 * setting (default http://localhost:8080).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contextUrl", "http://localhost:8080");
    }
}
