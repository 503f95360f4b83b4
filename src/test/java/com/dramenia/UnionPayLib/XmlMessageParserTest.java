/*
 * Checks how XmlMessageParser flattens a balance reply into a Hashtable. It covers element text,
 * attribute keys made from the element name plus the attribute name, and the total entry count. It
 * also maps a response code to its message and expects a cut-off reply to fail parsing.
 */
package com.dramenia.UnionPayLib;

import static org.junit.Assert.assertEquals;

import com.dramenia.UnionPayLib.exception.ServerResponseException;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class XmlMessageParserTest {
    /**
     * The %s placeholder takes the response code, so each test can use one template.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<cupMobile version=\"1.01\" application=\"UPCards\">\n"
            + "\t<transaction type=\"BalanceEnquiry.APRes\">\n"
            + "\t\t<responseCode>%s</responseCode>\n"
            + "\t\t<accountBalance currency=\"156\">000000010000</accountBalance>\n"
            + "\t</transaction>\n</cupMobile>";

    @Test
    public void replyIsFlattenedByElementAndAttributeName() throws Exception {
        Hashtable table = XmlMessageParser.parseXml(String.format(REPLY, "00"));

        assertEquals("00", table.get("responseCode"));
        assertEquals("000000010000", table.get("accountBalance"));
        assertEquals("156", table.get("accountBalancecurrency"));
        assertEquals("BalanceEnquiry.APRes", table.get("transactiontype"));
        // Six entries: the four asserted above plus, by the same naming, the two attributes of
        // cupMobile; whitespace text adds nothing.
        assertEquals(6, table.size());
    }

    @Test
    public void errorCodeGivesItsMessage() throws Exception {
        Hashtable table = XmlMessageParser.parseXml(String.format(REPLY, "51"));

        // Response code "51" maps to its message through ServerResponseException.
        assertEquals("错误码51,资金不足！", new ServerResponseException((String) table.get("responseCode")).getMessage());
    }

    @Test(expected = XmlPullParserException.class)
    public void truncatedReplyIsAParseError() throws Exception {
        String reply = String.format(REPLY, "00");

        // The reply is cut inside the currency attribute, before its closing quote, so the parser
        // must throw rather than return partial data.
        XmlMessageParser.parseXml(reply.substring(0, reply.indexOf("156")));
    }
}
