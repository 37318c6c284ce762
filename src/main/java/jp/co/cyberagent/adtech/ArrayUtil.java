package jp.co.cyberagent.adtech;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Null-tolerant helpers for arrays, lists and hashtables. On null input most return null, -1,
 * false or an empty result instead of throwing.
 */
public class ArrayUtil {

    /**
     * merge array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * Calendar[] c3 = ArrayUtil.concat(c1, c2);
     * </pre>
     *
     * @param c1
     *     array of {@link Calendar}.
     * @param c2
     *     array of {@link Calendar}.
     * @return
     *     array of {@link Calendar}.
     */
    public static Calendar[] concat(Calendar[] c1, Calendar[] c2) {
        // When one side is null the other array itself is returned, not a copy. Both null gives
        // null.
        if (null == c1) {
            return c2;
        } else if (null == c2) {
            return c1;
        }

        ArrayList<Calendar> a = new ArrayList<Calendar>();
        for (Calendar calendar : c1) {
            a.add(calendar);
        }
        for (Calendar calendar : c2) {
            a.add(calendar);
        }
        return a.toArray(new Calendar[0]);
    }

    /**
     * merge array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * HashMapEX[] ne0 = ...;
     * HashMapEX[] ne1 = ...;
     * HashMapEX[] ne2 = ArrayUtil.concat(ne0, ne1);
     * </pre>
     *
     * @param a1
     *     array of hashmap.
     * @param a2
     *     array of hashmap.
     * @return
     *     array of hashmap.
     */
    public static HashMapEX[] concat(HashMapEX[] a1, HashMapEX[] a2) {
        if (null == a1) {
            return a2;
        } else if (null == a2) {
            return a1;
        }

        // The result length is the sum. For example, 2 and 3 elements give 5, with a2 starting at
        // index 2.
        HashMapEX[] c3 = new HashMapEX[a1.length + a2.length];
        for (int i = 0; i < a1.length; i++) {
            c3[i] = a1[i];
        }
        for (int i = 0; i < a2.length; i++) {
            c3[i + a1.length] = a2[i];
        }
        return c3;
    }

    /**
     * merge array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * byte[] b1 = ...;
     * byte[] b2 = ...;
     * byte[] b3 = ArrayUtil.concat(b1, b2);
     * </pre>
     *
     * @param b1
     *     byte array.
     * @param b2
     *     byte array.
     * @return
     *     byte array.
     */
    public static byte[] concat(byte[] b1, byte[] b2) {
        // A null side returns the other array itself. Both null gives null.
        if (null == b1) {
            return b2;
        } else if (null == b2) {
            return b1;
        }

        // The buffer is sized to both inputs, so after the two puts the position equals the total
        // length. For example, 3 + 4 bytes gives position 7, and b3 receives all 7.
        ByteBuffer buffer = ByteBuffer.allocate(b1.length + b2.length);
        buffer.put(b1);
        buffer.put(b2);

        byte[] b3 = new byte[buffer.position()];
        // flip moves the position back to 0 so get reads from the start.
        buffer.flip();
        buffer.get(b3);
        return b3;
    }

    /**
     * merge array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * byte[] b1 = ...;
     * byte[] b2 = ...;
     * byte[] b3 = ...;
     * byte[] b4 = ArrayUtil.concat(b1, b2, b3);
     * </pre>
     *
     * @param b1
     *     byte array.
     * @param b2
     *     byte array.
     * @param b3
     *     byte array.
     * @return
     *     byte array.
     */
    public static byte[] concat(byte[] b1, byte[] b2, byte[] b3) {
        // Nulls are skipped at each step, and only all three null yields null.
        return ArrayUtil.concat(ArrayUtil.concat(b1, b2), b3);
    }

    /**
     * the flag of not found.
     */
    public static final int NOT_FOUND = -1;

    /**
     * empty array of {@link ArrayList} check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.empty(list);
     * </pre>
     *
     * @param list
     *     array list object.
     * @return
     *     A truth value of empty.
     */
    public static boolean empty(ArrayList list) {
        // Null counts as empty.
        return null == list || list.size() == 0;
    }

    /**
     * empty array check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.empty(array);
     * </pre>
     *
     * @param a
     *     byte array.
     * @return
     *     A truth value of empty.
     */
    public static boolean empty(byte[] a) {
        return null == a || a.length == 0;
    }

    /**
     * empty array check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.empty(array);
     * </pre>
     *
     * @param a
     *     string array.
     * @return
     *     A truth value of empty.
     */
    public static boolean empty(String[] a) {
        return null == a || a.length == 0;
    }

    /**
     * double condition empty array check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * if (ArrayUtil.emptyAND(array, array)) {
     *     Logger.trace(this, "onResponse", "response content is empty.");
     *     return;
     * }
     * </pre>
     *
     * @param a1
     *     byte array.
     * @param a2
     *     byte array.
     * @return
     *     A truth value of empty.
     */
    public static boolean emptyAND(byte[] a1, byte[] a2) {
        // True only when both arrays are null or zero length.
        return ArrayUtil.empty(a1) && ArrayUtil.empty(a2);
    }

    /**
     * double condition empty array check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * if (ArrayUtil.emptyOR(array, array)) {
     *     Logger.trace(this, "onResponse", "response content is empty.");
     *     return;
     * }
     * </pre>
     *
     * @param a1
     *     byte array.
     * @param a2
     *     byte array.
     * @return
     *     A truth value of empty.
     */
    public static boolean emptyOR(byte[] a1, byte[] a2) {
        // True when either array is null or zero length.
        return ArrayUtil.empty(a1) || ArrayUtil.empty(a2);
    }

    /**
     * search index of the element.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * List contexts = ...;
     * if (ArrayUtil.find(context, contexts) == ArrayUtil.NOT_FOUND) {
     *    contexts.add(context);
     * }
     * </pre>
     *
     * @param var
     *     context object.
     * @param params
     *     list.
     * @return
     *     key.
     */
    public static int find(Context var, List params) {
        // Null arguments return NOT_FOUND, the same as absence, so callers cannot tell the two
        // apart.
        if (null == var || null == params) {
            Logger.error(ArrayUtil.class, "find", "var is null.");
            return ArrayUtil.NOT_FOUND;
        }

        for (int i = 0; i < params.size(); i++) {
            // Uses equals and returns the first matching index.
            if (var.equals(params.get(i))) {
                return i;
            }
        }
        return ArrayUtil.NOT_FOUND;
    }

    /**
     * search index of the element.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayList&lt;View&gt; members = ...;
     * if (ArrayUtil.find(view, members) == ArrayUtil.NOT_FOUND) {
     *    members.add(view);
     * }
     * </pre>
     *
     * @param var
     *     view object.
     * @param params
     *     array list of view.
     * @return
     *     key.
     */
    public static int find(View var, ArrayList params) {
        if (null == var || null == params) {
            return ArrayUtil.NOT_FOUND;
        }

        for (int i = 0; i < params.size(); i++) {
            // Compares by identity, not equals, so only the same View object matches.
            if (var == params.get(i)) {
                return i;
            }
        }
        return ArrayUtil.NOT_FOUND;
    }

    /**
     * search index of the element.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * String[] params = ...;
     * if (ArrayUtil.find(url, params) == ArrayUtil.NOT_FOUND) {
     *    Logger.error(this, "onResponse", "param not found '%s'.", url);
     * }
     * </pre>
     *
     * @param var
     *     string
     * @param params
     *     string array.
     * @return
     *     key.
     */
    public static int find(String var, String[] params) {
        if (null == var || null == params) {
            Logger.error(ArrayUtil.class, "find", "var is null.");
            return ArrayUtil.NOT_FOUND;
        }

        for (int i = 0; i < params.length; i++) {
            // Calls equals on var, so null elements in params never match.
            if (var.equals(params[i])) {
                return i;
            }
        }
        return ArrayUtil.NOT_FOUND;
    }

    /**
     * length acquisition of the array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.getLength(array);
     * </pre>
     *
     * @param a
     *     byte array.
     * @return
     *     length.
     */
    public static int getLength(byte[] a) {
        // An empty array gives -1, not 0. Compare length, which gives 0 for an empty array and -1
        // only for null.
        return ArrayUtil.empty(a) ? -1 : a.length;
    }

    /**
     * length acquisition of the array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.getLength(array);
     * </pre>
     *
     * @param a
     *     string array.
     * @return
     *     length.
     */
    public static int getLength(String[] a) {
        return StringUtil.empty(a) ? -1 : a.length;
    }

    /**
     * whether there is an array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.has(array, 0);
     * </pre>
     *
     * @param a
     *     string array.
     * @param p
     *     position.
     * @return
     *     existence.
     */
    public static boolean has(String[] a, int p) {
        // True only for a valid index. For example, 3 elements accept 0 to 2.
        return !StringUtil.empty(a) && p >= 0 && p <= a.length - 1;
    }

    /**
     * whether there is an array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.has(array, 0);
     * </pre>
     *
     * @param a
     *     array of hashmap.
     * @param p
     *     position.
     * @return
     *     existence.
     */
    public static boolean has(HashMapEX[] a, int p) {
        return !HashMapEX.empty(a) && p >= 0 && p <= a.length - 1;
    }

    /**
     * existence check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.inArray(context, contexts);
     * </pre>
     *
     * @param var
     *     context object.
     * @param params
     *     context array.
     * @return
     *     existence.
     */
    public static boolean inArray(Context var, Context[] params) {
        if (null == var || null == params) {
            return false;
        }

        for (int i = 0; i < params.length; i++) {
            // Compares by identity, not equals.
            if (params[i] == var) {
                return true;
            }
        }
        return false;
    }

    /**
     * existence check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.inArray(number, array);
     * </pre>
     *
     * @param a
     *     integer,
     * @param p
     *     array.
     * @return
     *     existence.
     */
    public static boolean inArray(int a, int[] p) {
        if (null != p) {
            for (int i = 0; i < p.length; i++) {
                if (a == p[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * existence check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.inArray(view, views);
     * </pre>
     *
     * @param var
     *     view object.
     * @param params
     *     view array.
     * @return
     *     existence.
     */
    public static boolean inArray(View var, View[] params) {
        if (null == var || null == params) {
            return false;
        }

        for (int i = 0; i < params.length; i++) {
            // Uses equals, unlike find for View, which compares identity.
            if (var.equals(params[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * existence check.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.inArray(value, array);
     * </pre>
     *
     * @param a
     *     string,
     * @param p
     *     array.
     * @return
     *     existence.
     */
    public static boolean inArray(String a, String[] p) {
        if (null == a || null == p) {
            return false;
        }

        for (int i = 0; i < p.length; i++) {
            if (a.equals(p[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * string combining.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.join(",", list);
     * </pre>
     *
     * @param glue
     *     the character to link.
     * @param pieces
     *     strings.
     * @return
     *     The combined string.
     */
    public static String join(String glue, ArrayList pieces) {
        if (null == pieces) {
            return null;
        }
        // Every element must be a String, or toArray throws ArrayStoreException. A null list gives
        // null, and an empty list gives "" through the array overload.
        String[] a1 = (String[]) pieces.toArray(new String[0]);
        return ArrayUtil.join(glue, a1);
    }

    /**
     * string combining.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.join(",", queue);
     * </pre>
     *
     * @param glue
     *     the character to link.
     * @param pieces
     *     queue object.
     * @return
     *     The combined string.
     */
    public static String join(String glue, Queue pieces) {
        if (null == pieces) {
            return null;
        }
        // An empty queue returns "" before conversion. Elements must be Strings, as in the list
        // overload.
        if (0 == pieces.size()) {
            return "";
        }

        String[] a1 = (String[]) pieces.toArray(new String[0]);
        return ArrayUtil.join(glue, a1);
    }

    /**
     * string combining.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.join(",", new String[] { "1", "a" });
     * </pre>
     *
     * @param glue
     *     the character to link.
     * @param pieces
     *     strings.
     * @return
     *     The combined string.
     */
    public static String join(String glue, String[] pieces) {
        // A null glue means no separator.
        if (null == glue) {
            glue = "";
        }

        if (null == pieces) {
            return null;
        } else if (pieces.length == 0) {
            return "";
        }

        final StringBuilder builder = new StringBuilder();
        // The glue goes only between elements. For example, "," over {"1", "a"} gives "1,a". Null
        // elements appear as "null".
        for (int i = 0; i < pieces.length - 1; i++) {
            builder.append(pieces[i]).append(glue);
        }
        return builder.append(pieces[pieces.length - 1]).toString();
    }

    /**
     * string combining.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.join(array);
     * </pre>
     *
     * @param pieces
     *     array list.
     * @return
     *     The combined string.
     */
    public static String join(ArrayList pieces) {
        if (null == pieces) {
            return null;
        }
        // Elements must be Strings, or toArray throws ArrayStoreException.
        String[] a1 = (String[]) pieces.toArray(new String[0]);
        return ArrayUtil.join(a1);
    }

    /**
     * string combining.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.join(new String[] { "1", "a" });
     * </pre>
     *
     * @param pieces
     *     string array.
     * @return
     *     The combined string.
     */
    public static String join(String[] pieces) {
        if (null == pieces) {
            return null;
        }
        if (pieces.length == 0) {
            return "";
        }

        // No separator is inserted. For example, {"1", "a"} gives "1a".
        String ret = "";
        for (int i = 0; i < pieces.length - 1; i++) {
            ret = ret.concat(pieces[i]);
        }

        ret = ret.concat(pieces[pieces.length - 1]);
        return ret;
    }

    /**
     * length acquisition of the byte array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.length(array);
     * </pre>
     *
     * @param b
     *     byte array.
     * @return
     *     length.
     */
    public static int length(byte[] b) {
        // Unlike getLength, an empty array gives 0. Only null gives -1.
        return b == null ? -1 : b.length;
    }

    /**
     * Merge two hash.
     *
     * [**sample code**]
     * <pre>
     * Hashtable ret = ArrayUtil.merge(hash, hash2);
     * </pre>
     *
     * @param ht1
     *     hash.
     * @param ht2
     *     hash.
     * @return
     *     Combined hash.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable merge(Hashtable ht1, Hashtable ht2) {
        // Entries of ht2 win on equal keys. For example, {a=1, b=2} merged with {b=3} gives {a=1,
        // b=3}. A null table is skipped, and the inputs are never modified.
        Hashtable ret = new Hashtable();

        // Add data of hash 1.
        if (null != ht1) {
            for (String key : (Set<String>) ht1.keySet()) {
                // Keys and values must be Strings, or the casts throw ClassCastException.
                ret.put(key, (String) ht1.get(key));
            }
        }

        // Overwrite data of hash2.
        if (null != ht2) {
            for (String key : (Set<String>) ht2.keySet()) {
                ret.put(key, (String) ht2.get(key));
            }
        }
        return ret;
    }

    /**
     * element acquisition from array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayList array = ...;
     * ArrayUtil.objectAt(array, 0);
     * </pre>
     *
     * @param a
     *     arraylist object.
     * @param k
     *     key.
     * @return
     *     string value.
     */
    public static String objectAt(ArrayList a, int k) {
        // A null list or an index outside 0 to size-1 is logged and gives null. Elements must be
        // Strings.
        String ret = null;
        if (null == a) {
            Logger.error(ArrayUtil.class, "objectAt", "values is null.");

        } else if (k < 0 || k > a.size() - 1) {
            Logger.error(ArrayUtil.class, "objectAt", "invalid index.");

        } else {
            ret = (String) a.get(k);
        }
        return ret;
    }

    /**
     * element acquisition from array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * String[] array = ...;
     * ArrayUtil.objectAt(array, 0);
     * </pre>
     *
     * @param a
     *     string array.
     * @param k
     *     key.
     * @return
     *     string value.
     */
    public static String objectAt(String[] a, int k) {
        // A null array or an index outside 0 to length-1 is logged and gives null.
        String ret = null;
        if (null == a) {
            Logger.error(ArrayUtil.class, "objectAt", "values is null.");

        } else if (k < 0 || k > a.length - 1) {
            Logger.error(ArrayUtil.class, "objectAt", "invalid index.");

        } else {
            ret = a[k];
        }
        return ret;
    }

    /**
     * element acquisition from array.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * HashMapEX[] array = ...;
     * ArrayUtil.objectAt(array, 0);
     * </pre>
     *
     * @param a
     *     array of {@link HashMapEX}.
     * @param k
     *     key.
     * @return
     *     hashmap value.
     */
    public static HashMapEX objectAt(HashMapEX[] a, int k) {
        // Same bounds rule as the String overload. Out of range gives null after logging.
        HashMapEX ret = null;
        if (null == a) {
            Logger.error(ArrayUtil.class, "objectAt", "values is null.");

        } else if (k < 0 || k > a.length - 1) {
            Logger.error(ArrayUtil.class, "objectAt", "invalid index.");

        } else {
            ret = a[k];
        }
        return ret;
    }

    /**
     * element count acquisition of array.<br>
     *
     * [**sample code**]
     * <pre>
     * ArrayUtil.size(array);
     * </pre>
     *
     * @param arr
     *     object.
     * @return
     *     length. 0 if null.
     */
    public static int size(Object[] arr) {
        // Null counts as zero, unlike getLength, which gives -1.
        return null == arr ? 0 : arr.length;
    }

    /**
     * array acquisition (partial)<br>
     *
     * [**sample code**]
     * <pre>
     * ArrayUtil.slice(ba, 0);
     * </pre>
     *
     * @param b
     *     byte array.
     * @param offset
     *     start offset.
     * @return
     *     byte array.
     */
    public static byte[] slice(byte[] b, int offset) {
        // A length of -1 means everything from offset to the end.
        return slice(b, offset, -1);
    }

    /**
     * array acquisition (partial)<br>
     *
     * [**sample code**]
     * <pre>
     * ArrayUtil.slice(ba, 0, 2);
     * </pre>
     *
     * <pre>
     * byte[] b = new byte[10];
     * byte[] c = ArrayUtil.slice(b, 5, 100); // length = 5
     * </pre>
     *
     * @param b1
     *     byte array.
     * @param offset
     *     offset.
     * @param length
     *     length.
     * @return
     *     byte array.
     */
    public static byte[] slice(byte[] b1, int offset, int length) {
        // Null input or a zero length gives null here, while the Rect, File, String and HashMapEX
        // overloads return an empty array.
        if (null == b1 || length == 0) {
            return null;
        }

        // A negative length takes everything from offset, and a length past the end is clamped.
        // For example, 10 bytes, offset 5, length 100 gives 5 bytes.
        if (length < 0) {
            length = b1.length - offset;

        } else if (b1.length < offset + length) {
            length = b1.length - offset;
        }

        // An offset beyond the end makes the computed length negative. Clamping to zero yields an
        // empty array.
        if (length < 0) {
            length = 0;
        }

        byte[] b2 = new byte[length];
        for (int i = offset; i < offset + length; i++) {
            b2[i - offset] = b1[i];
        }
        return b2;
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link Rect}.
     * @return
     *     array of {@link Rect}.
     */
    public static Rect[] slice(Rect[] a1, int p) {
        return ArrayUtil.slice(a1, p, -1);
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link Rect}.
     * @param p
     *     offset.
     * @param length
     *     length.
     * @return
     *     array of {@link Rect}.
     */
    public static Rect[] slice(Rect[] a1, int p, int length) {
        // Null input or a zero length gives an empty array, never null.
        if (null == a1 || length == 0) {
            return new Rect[0];
        }

        // Logs the arguments before clamping, so the trace shows what the caller asked for.
        Logger.trace(ArrayUtil.class, "slice", "array length is '%d', offset is '%d', length is '%d'.", a1.length, p, length);

        // Same clamping as the byte overload. For example, 4 Rects, offset 1, length -1 gives 3.
        if (length < 0) {
            length = a1.length - p;

        } else if (a1.length < p + length) {
            length = a1.length - p;
        }

        if (length < 0) {
            length = 0;
        }

        Rect[] a2 = new Rect[length];
        for (int i = p; i < p + length; i++) {
            a2[i - p] = a1[i];
        }
        return a2;
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link File}.
     * @return
     *     array of {@link File}.
     */
    public static File[] slice(File[] a1, int p) {
        return ArrayUtil.slice(a1, p, -1);
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link File}.
     * @param p
     *     offset.
     * @param length
     *     length.
     * @return
     *     array of {@link File}.
     */
    public static File[] slice(File[] a1, int p, int length) {
        // Null input or a zero length gives an empty array, never null.
        if (null == a1 || length == 0) {
            return new File[0];
        }

        // Same clamping rule. For example, 5 Files, offset 2, length 10 gives 3.
        if (length < 0) {
            length = a1.length - p;

        } else if (a1.length < p + length) {
            length = a1.length - p;
        }

        if (length < 0) {
            length = 0;
        }

        File[] a2 = new File[length];
        for (int i = p; i < p + length; i++) {
            a2[i - p] = a1[i];
        }
        return a2;
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link String}.
     * @return
     *     array of {@link String}.
     */
    public static String[] slice(String[] a1, int p) {
        return ArrayUtil.slice(a1, p, -1);
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link String}.
     * @param p
     *     offset.
     * @param length
     *     length.
     * @return
     *     array of {@link String}.
     */
    public static String[] slice(String[] a1, int p, int length) {
        // Null input or a zero length gives an empty array, never null.
        if (null == a1 || length == 0) {
            return new String[0];
        }

        Logger.trace(ArrayUtil.class, "slice", "array length is '%d', offset is '%d', length is '%d'.", a1.length, p, length);

        // Same clamping rule as the other slice overloads.
        if (length < 0) {
            length = a1.length - p;

        } else if (a1.length < p + length) {
            length = a1.length - p;
        }

        if (length < 0) {
            length = 0;
        }

        String[] a2 = new String[length];
        for (int i = p; i < p + length; i++) {
            a2[i - p] = a1[i];
        }
        return a2;
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link HashMapEX}.
     * @return
     *     array of {@link HashMapEX}.
     */
    public static HashMapEX[] slice(HashMapEX[] a1, int p) {
        return ArrayUtil.slice(a1, p, -1);
    }

    /**
     * array acquisition (partial).<br>
     *
     * [**sample code**]<br>
     * <pre>
     * ArrayUtil.slice(links, 1, 1);
     * </pre>
     *
     * @param a1
     *     array of {@link HashMapEX}.
     * @param p
     *     offset.
     * @param length
     *     length.
     * @return
     *     array of {@link HashMapEX}.
     */
    public static HashMapEX[] slice(HashMapEX[] a1, int p, int length) {
        // Null input or a zero length gives an empty array, never null.
        if (null == a1 || length == 0) {
            return new HashMapEX[0];
        }

        Logger.trace(ArrayUtil.class, "slice", "array length is '%d', offset is '%d', length is '%d'.", a1.length, p, length);

        // Same clamping rule as the other slice overloads.
        if (length < 0) {
            length = a1.length - p;

        } else if (a1.length < p + length) {
            length = a1.length - p;
        }

        if (length < 0) {
            length = 0;
        }

        // Elements are copied by reference, so the maps are shared with a1.
        HashMapEX[] a2 = new HashMapEX[length];
        for (int i = p; i < p + length; i++) {
            a2[i - p] = a1[i];
        }
        return a2;
    }

    /**
     * array shaping.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * List list = ...;
     * List list2 = ArrayUtil.uniq(list);
     * </pre>
     *
     * @param params
     *     array list.
     * @return
     *     array list.
     */
    public static List uniq(List params) {
        // A null list gives null. Elements must be Strings, or the loop throws ClassCastException.
        if (null == params) {
            return null;
        }

        List ret = new ArrayList();
        for (String key : (List<String>) params) {
            // Keeps the first occurrence, in order. For example, [a, b, a] gives [a, b]. contains
            // scans the list, so cost grows with the square of the size.
            if (!ret.contains(key)) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * array shaping.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * String[] groups = ...;
     * String[] groups2 = ArrayUtil.uniq(groups);
     * </pre>
     *
     * @param params
     *     string array.
     * @return
     *     string array.
     */
    public static String[] uniq(String[] params) {
        // Keeps the first occurrence, in order. For example, {"x", "y", "x"} gives {"x", "y"}.
        List ret = new ArrayList();
        for (String key : params) {
            if (!ret.contains(key)) {
                ret.add(key);
            }
        }
        return (String[]) ret.toArray(new String[0]);
    }
}
