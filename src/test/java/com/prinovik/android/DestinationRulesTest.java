/*
 * Pins the destination rules through direct calls, with no screens involved. The tests cover
 * Validator's number and destination checks, FragmentTab1's splitting and hex encoding, and
 * DistributionList's counting of entries.
 */
package com.prinovik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that every send and distribution list rests on. */
@RunWith(RobolectricTestRunner.class)
public class DestinationRulesTest {

    @Test
    public void numbersNeedSevenDigitsOrPlusAndNotOnlyZeros() {
        new Validator();
        assertTrue(Validator.validNumber("0123456"));
        // Whitespace around the number and a leading plus are both accepted.
        assertTrue(Validator.validNumber(" +971501234567\n"));
        assertFalse(Validator.validNumber("123456"));
        // A dash or a letter makes a number invalid, so formatted numbers fail this check.
        assertFalse(Validator.validNumber("0501-234567"));
        assertFalse(Validator.validNumber("050123456a"));

        // A plus number with one non-zero digit passes, while all zeros fail with or without the
        // plus.
        assertTrue(Validator.validDestination("+0010"));
        assertFalse(Validator.validDestination("+0000000"));
        assertFalse(Validator.validDestination("0000000"));
    }

    @Test
    public void sendFormKeepsTheValidNumbersAndEncodesUnicodeAsFourHexDigits() {
        FragmentTab1 form = new FragmentTab1();
        // Entries are split on commas and trimmed. "123" is too short, the empty entry drops out,
        // and "0000000" is all zeros, so two numbers remain, each followed by a newline.
        assertEquals("0501111111\n+971502222222\n", form.validatDestinations(" 0501111111 ,123,,+971502222222,0000000"));
        assertEquals("", form.validatDestinations(""));
        assertEquals("00090061064500e94e2d", form.convertStringToHex("\ta\u0645\u00e9\u4e2d"));
    }

    @Test
    public void distributionListCountsEachEntryOnceAndJoinsTheValidOnes() {
        // The result holds the joined valid numbers, then the count of entries, the count of valid
        // ones and the count of invalid ones. Here that is four entries, two kept and two
        // rejected.
        assertArrayEquals(new String[] { "0501111111\n0502222222\n", "4", "2", "2" },
                DistributionList.checkDestinations("0501111111\n123\n 0502222222 \n0000000"));
        // Blank lines are not counted, so a single number surrounded by newlines counts as one
        // entry.
        assertArrayEquals(new String[] { "0501111111\n", "1", "1", "0" },
                DistributionList.checkDestinations("\n0501111111\n"));
        assertArrayEquals(new String[] { "", "0", "0", "0" }, DistributionList.checkDestinations(""));
    }
}
