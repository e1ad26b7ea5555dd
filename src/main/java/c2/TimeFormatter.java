/*
 * Turns millisecond positions into clock labels and converts between a position and a 0-100 seek
 * bar value.
 */
package c2;

public class TimeFormatter {

    /**
     * m:ss, or h:mm:ss when there are hours.
     */
    public String format(long ms) {
        long seconds = ms / 1000 % 60;
        long minutes = ms / 60000 % 60;
        long hours = ms / 3600000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Percentage 0-100 of total that current has reached.
     */
    public int progressOf(long current, long total) {
        // The multiply happens in long before the divide, so 45000 of 60000 gives 75, and a total
        // of 0 gives 0 instead of dividing by zero.
        return total > 0 ? (int) (current * 100 / total) : 0;
    }

    /**
     * Milliseconds at the given percentage of total.
     */
    public int positionOf(int percent, int total) {
        // Widening to long keeps percent * total from overflowing int: 50 of 60000 gives 30000.
        return (int) ((long) percent * total / 100);
    }
}
