/*
 * Checks the XML that UnionPayService builds for a balance enquiry. It fixes the submit time
 * through an overridden getDefaultValue, then checks the element order and the transaction type.
 * It then recomputes the MAC over the card fields and compares it with the message's mac. A second
 * test checks the application label and the missing chip type for the other request mode.
 */
package com.dramenia.UnionPayLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dramenia.UnionPayLib.sd.CryptoEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionPayServiceTest {
    private static final String NOW = "20240102030405";

    @Test
    public void balanceEnquiryCarriesTheCardDataInOrderUnderItsMac() throws Exception {
        // Overriding getDefaultValue pins the time, so the MAC can be recomputed with the same
        // value.
        UnionPayService service = new UnionPayService() {
            protected String getDefaultValue() {
                return NOW;
            }
        };

        String xml = service.enquireBalance(11, "123456", "");

        List<String> elements = new ArrayList<String>();
        // Collects each opening tag name in document order; closing tags start with "</" and do
        // not match "\\w".
        for (Matcher m = Pattern.compile("<(\\w+)").matcher(xml); m.find();)
            elements.add(m.group(1));
        assertEquals(Arrays.asList("cupMobile", "transaction", "submitTime", "accountNumber1", "expireDate", "pin",
                "track2Data", "cardSerialNumber", "ICNumber", "DCData", "securityChipTp", "mac"), elements);
        // The parser flattens the message, joining an attribute's name to its element name, so the
        // transaction type is read as "transactiontype".
        Hashtable t = XmlMessageParser.parseXml(xml);
        assertEquals("BalanceEnquiry.APReq", t.get("transactiontype"));
        assertEquals("001", t.get("ICNumber"));
        // Rebuilds the MAC input from the parsed fields, in this order and joined by spaces, after
        // the submit time.
        String macInput = NOW + " " + t.get("accountNumber1") + " " + t.get("track2Data") + " "
                + t.get("cardSerialNumber") + " " + t.get("expireDate") + " " + t.get("ICNumber") + " " + t.get("DCData");
        assertEquals(CryptoEngine.getInstance().calculateMac(macInput, NOW), t.get("mac"));
    }

    @Test
    public void noCardRequestIsLabelledWithoutTheChipType() throws Exception {
        // With 5 as the first argument, the application is labelled "UPNoCard" and no
        // securityChipTp element is written.
        Hashtable t = XmlMessageParser.parseXml(new UnionPayService().enquireBalance(5, "123456", ""));

        assertEquals("UPNoCard", t.get("cupMobileapplication"));
        assertNull(t.get("securityChipTp"));
    }
}
