/*
 * Stand-in for the platform's resource manager: gives the text as written, formatted when
 * arguments are given. No language packs are read.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
