package fenteza.transport.app.helpers;

import java.util.Random;

public class NumbersHelper {
    public static int randomBetween(int from, int to) {
        // Result lies in [from, to): randomBetween(3, 7) returns 3 to 6. The value to must exceed
        // from, or nextInt throws.
        return new Random().nextInt(to - from) + from;
    }
}
