package com.tm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The service-state text parser that app/qos/ServiceStateSnapshot reads its fields through. */
public class KeyValueParserTest {

    private static final String STATE = "{mVoiceRegState=0(IN_SERVICE), mDataRegState = 1(OUT_OF_SERVICE),"
            + " mIsUsingCarrierAggregation=true, mLteEarfcnRsrpBoost=-3, isNrAvailable=false}";

    @Test
    public void readsTypedValuesUpToTheNextSeparator() {
        assertEquals("1(OUT_OF_SERVICE)", KeyValueParser.getValue("mDataRegState", STATE));
        assertEquals(Boolean.TRUE, KeyValueParser.getBoolean("mIsUsingCarrierAggregation", STATE));
        assertEquals(Integer.valueOf(-3), KeyValueParser.getInteger("mLteEarfcnRsrpBoost", STATE));
        assertEquals(Boolean.FALSE, KeyValueParser.getBoolean("isNrAvailable", STATE));
    }

    @Test
    public void missingKeysAndUnparsableNumbersGiveNull() {
        assertNull(KeyValueParser.getValue("mCssIndicator", STATE));
        assertNull(KeyValueParser.getInteger("mVoiceRegState", STATE));
        assertNull(KeyValueParser.getValue("last", "a=1,last=2"));
    }
}
