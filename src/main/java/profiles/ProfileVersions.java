/*
 * Each constant is four bytes, three ASCII digits followed by a zero byte, kept as a public static
 * array.
 */
package profiles;

// The ART profile format versions, each ending in a NUL byte, by the API level that reads them.
public abstract class ProfileVersions {
    public static final byte[] forApi24 = {'0', '0', '1', 0};
    public static final byte[] forApi26 = {'0', '0', '5', 0};
    public static final byte[] forApi27 = {'0', '0', '9', 0};
    public static final byte[] forApi28 = {'0', '1', '0', 0};
    public static final byte[] forApi31 = {'0', '1', '5', 0};
}
