/*
 * Combines two ID records into one. merge handles null and incomplete records first and returns x
 * when the two are identical. When the ids match, it keeps x's id with the older timestamp, and
 * otherwise mergeBest picks by priority. The result may be one of the inputs itself rather than a
 * new object.
 */
package app.identity;

public class IdMerger {

    public static IdInfo mergeBest(IdInfo x, IdInfo y) {
        IdInfo result = new IdInfo();

        int xp = x.priority;
        int yp = y.priority;
        // The lower priority wins. On a tie the older timestamp wins, and x wins when the
        // timestamps are also equal.
        if (xp == yp) {
            if (x.timestamp <= y.timestamp) {
                result.id = x.id;
            } else {
                result.id = y.id;
            }
        } else if (xp < yp) {
            result.id = x.id;
        } else {
            result.id = y.id;
        }


        // The priority is the bitwise AND of both values, not the winner's own: 1 and 2 give 0,
        // and 3 and 2 give 2.
        result.priority = xp & yp;

        result.timestamp = Math.min(x.timestamp, y.timestamp);

        return result;
    }

    public static IdInfo mergeSameSource(IdInfo x, IdInfo y) {
        IdInfo result = new IdInfo();

        result.id = x.id;

        result.priority = x.priority & y.priority;

        result.timestamp = Math.min(x.timestamp, y.timestamp);

        return result;
    }

    public static IdInfo merge(IdInfo x, IdInfo y) {
        if (x == null && y == null) {
            return new IdInfo();
        }
        if (x == null) {
            return y;
        }
        if (y == null) {
            return x;
        }

        if (x.isValid() && y.isIncomplete()) {
            return x;
        }

        if (x.isIncomplete() && y.isValid()) {
            return y;
        }

        if (x.isIncomplete() && y.isIncomplete()) {
            return new IdInfo();
        }


        if (isIdentical(x, y)) {
            return x;
        }

        if (hasSameId(x, y)) {
            return mergeSameSource(x, y);
        }
        return mergeBest(x, y);
    }


    public static boolean hasSameId(IdInfo x, IdInfo y) {
        return x.id.equals(y.id);
    }

    public static boolean isIdentical(IdInfo info, IdInfo result) {
        return info.id.equals(result.id) && info.timestamp == result.timestamp && info.priority == result.priority;
    }
}
