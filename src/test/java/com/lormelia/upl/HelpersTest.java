/*
 * Checks two pure helpers that the ward and scan-again screens use for display: name
 * capitalization, which both screens must do alike, and age from a birth date.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;

public class HelpersTest extends UplTestCase {

    @Test
    public void capitalizeStartsEachWordAfterSpaceDotOrApostrophe() {
        for (String s : new String[]{MiddleLayer.capitalizeString("JOHN o'brien-SMITH 3rd.x"),
                ScanAgain.capitalizeString("JOHN o'brien-SMITH 3rd.x")}) {
            // Letters after a space, dot or apostrophe go upper case and every other letter goes
            // lower case, so brien-SMITH becomes Brien-smith and 3rd becomes 3Rd.
            assertEquals("John O'Brien-smith 3Rd.X", s);
        }
        assertEquals("", MiddleLayer.capitalizeString(""));
    }

    @Test
    public void ageCountsOnlyBirthdaysAlreadyReachedThisYear() {
        LocalDate today = LocalDate.now();
        MiddleLayer ward = new MiddleLayer();
        // A birthday falling today counts the full 30 years.
        assertEquals(30, ward.getAge(today.getYear() - 30, today.getMonthValue(), today.getDayOfMonth()));
        LocalDate tomorrow = today.plusDays(1).minusYears(30);
        LocalDate nextMonth = today.plusMonths(1).minusYears(30);
        // A birthday tomorrow or next month has not been reached yet, so the expected age comes
        // from LocalDate.until.
        assertEquals(tomorrow.until(today).getYears(), ward.getAge(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth()));
        assertEquals(nextMonth.until(today).getYears(), ward.getAge(nextMonth.getYear(), nextMonth.getMonthValue(), nextMonth.getDayOfMonth()));
    }
}
