package com.prinovik.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void numbersNeedSevenDigitsOrPlusAndNotOnlyZeros() {
        new Validator();
        assertTrue(Validator.validNumber("0123456"));
        assertTrue(Validator.validNumber(" +971501234567\n"));
        assertFalse(Validator.validNumber("123456"));
        assertFalse(Validator.validNumber("0501-234567"));
        assertFalse(Validator.validNumber("050123456a"));

        assertTrue(Validator.validDestination("+0010"));
        assertFalse(Validator.validDestination("+0000000"));
        assertFalse(Validator.validDestination("0000000"));
    }
}
