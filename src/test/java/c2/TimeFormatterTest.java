/*
 * Checks the labels at the minute and hour edges, and that a zero total gives no progress.
 */
package c2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    private final TimeFormatter formatter = new TimeFormatter();

    @Test
    public void labelsShowHoursOnlyWhenThereAreAny() {
        // 5999 ms truncates to 5 seconds.
        assertEquals("0:05", formatter.format(5999));
        assertEquals("59:59", formatter.format(3599000));
        assertEquals("1:00:01", formatter.format(3601000));
    }

    @Test
    public void unknownDurationGivesNoProgress() {
        assertEquals(0, formatter.progressOf(1000, 0));
    }
}
