package com.telvanex.webview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class ServicesTest {

    @Test
    public void parsesAndFormatsDates() {
        Date d = Services.formatDate("2024-03-15", "yyyy-MM-dd", true);
        assertNotNull(d);
        assertEquals("20240315", Services.dateFormat(d, "yyyyMMdd"));
        assertNull(Services.formatDate("2024-3-5", "yyyy-MM-dd", true));
        assertNull(Services.formatDate("2024-13-01", "yyyy-MM-dd", false));
    }

    @Test
    public void expandsAndTruncatesDateStrings() {
        assertEquals("2024-03-00", Services.ExpandRqString("202403"));
        assertEquals("2024-03-15 00:00:00", Services.ExpandSjString("20240315"));
        assertEquals("2024-03-15", Services.ExpandRqString("2024-03-15"));
        assertEquals("20240315", Services.truncateRqString("2024-03-15"));
        assertEquals("", Services.truncateRqString(null));
    }

    @Test
    public void monthBoundsOfTheCurrentMonth() {
        Calendar c = Calendar.getInstance();
        String first = Services.getCurrentMonthFirstDay();
        String last = Services.getCurrentMonthLastDay();
        assertEquals(String.format("%04d%02d01", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), first);
        assertEquals(String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.getActualMaximum(Calendar.DAY_OF_MONTH)), last);
        assertEquals(Integer.valueOf(8), Services.incValue("7"));
    }
}
