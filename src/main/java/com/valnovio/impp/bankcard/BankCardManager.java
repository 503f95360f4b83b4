/*
 * Serializes access to a single smart-card reader and turns card operations into gateway
 * transactions. The public request methods pack their arguments into an ArrayList and start a
 * thread running a CardTask, which calls back into the package-private worker methods and reports
 * results or errors through an Android Handler. Workers take cardLock around every use of
 * CardReader or the UnionPay service, build a request packet, then post it with postWithRetry and
 * read fields from the parsed reply. loadCard chains a load, a card write and a result advice,
 * sending a reversal if the write or advice fails.
 */
package com.valnovio.impp.bankcard;

import android.os.Handler;

import com.valnovio.impp.appstore.AppService;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.data.CardItem;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.dramenia.UnionPayLib.CardReader;
import com.dramenia.UnionPayLib.UnionPayService;
import com.dramenia.UnionPayLib.XmlMessageParser;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.exception.ServerResponseException;
import com.dramenia.UnionPayLib.http.HttpSender;
import com.dramenia.UnionPayLib.sd.CryptoEngine;
import com.dramenia.UnionPayLib.tlv.TlvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.ParseException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Eagerly created singleton; every caller shares one reader lock and one UnionPay service.
 */
public class BankCardManager {
    private static BankCardManager instance = new BankCardManager();
    private UnionPayService cardService = UnionPayService.getInstance();
    /**
     * Guards all reader and service access. It is reentrant because loadCard still holds it when
     * it calls getCardInfo, which locks again on the same thread.
     */
    private Lock cardLock;

    private BankCardManager() {
        CryptoEngine.getInstance().setPin("123456");
        this.cardLock = new ReentrantLock();
    }

    public static BankCardManager getInstance() {
        return instance;
    }

    /**
     * Argument list layout is slot index (Integer), card number, password. The lock covers only
     * building the request, so other card work can run during the network round trip.
     */
    String queryBalance(Handler handler, ArrayList list) throws SdCardException {
        String request;
        try {
            int slotIndex = ((Integer) list.get(0)).intValue();
            String cardNo = (String) list.get(1);
            String password = (String) list.get(2);
            try {
                this.cardLock.lock();
                request = this.cardService.enquireBalance(slotIndex, cardNo, password);
            } finally {
                this.cardLock.unlock();
            }
            // Throws if the gateway code is not "00", so only accepted replies reach the field
            // lookup.
            Hashtable response = postToGateway(handler, request);
            String balance = (String) response.get("accountBalance");
            if (balance == null) {
                throw new SdCardException("");
            }
            // Null from the trimmer (wrong length or not a number) becomes the same failure as a
            // missing field.
            balance = trimLeadingZeros(balance);
            if (balance != null) {
                return balance;
            }
            throw new SdCardException("");
        } catch (SdCardException e) {
            // Rethrown unchanged so its message reaches the handler; any other exception, such as
            // a bad cast or short list, is replaced by an empty-message SdCardException.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("");
        }
    }

    /**
     * The gateway address can be overridden with the impp.gateway.url system property; otherwise
     * the built-in default is used.
     */
    private Hashtable postToGateway(Handler handler, String packet) throws SdCardException {
        return postWithRetry(handler, packet, System.getProperty("impp.gateway.url", "http://203.0.113.10:8080/Gateway/MobilePayment"));
    }

    void notifyResult(Handler handler, Object result) {
        if (handler != null) {
            HandlerNotifier.sendResult(handler, result);
        }
    }

    /**
     * Argument list holds only the slot index. Any non-card exception becomes an empty-message
     * SdCardException.
     */
    void setDefaultCard(ArrayList list) throws SdCardException {
        try {
            this.cardLock.lock();
            int slotIndex = ((Integer) list.get(0)).intValue();
            CardReader.getInstance().selectSlot(slotIndex);
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            throw new SdCardException("");
        } finally {
            this.cardLock.unlock();
        }
    }

    /**
     * Accepts only 12-character strings and drops leading zeros by parsing them, so "000000001234"
     * gives "1234". Other lengths, non-digits or values above Integer.MAX_VALUE (such as
     * "009999999999") give null.
     */
    private String trimLeadingZeros(String amount) {
        String result = null;
        if (amount != null) {
            if (amount.length() == 12) {
                try {
                    result = "" + Integer.parseInt(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends the packet and returns the parsed reply table only when its responseCode is "00". A
     * null body, a missing code or any exception other than ParseException leaves responseCode
     * null and ends in ServerResponseException with no code. Any other code is thrown inside
     * ServerResponseException.
     */
    private Hashtable postWithRetry(Handler handler, String packet, String url) throws SdCardException {
        String response;
        notifyMessage(handler, "");
        HttpSender httpSender = new HttpSender();
        Hashtable hashtable = null;
        int i = 0;
        String responseCode = null;
        // With the bound at 1 the body runs once; a second attempt needs a larger bound.
        while (i < 1) {
            try {
                response = httpSender.postForString(packet, url);
                if (response != null) {
                    notifyMessage(handler, "");
                    hashtable = XmlMessageParser.parseXml(response);
                    response = (String) hashtable.get("responseCode");
                    if (response != null) {
                        responseCode = response;
                        break;
                    }
                    responseCode = response;
                }
            } catch (ParseException e) {
                // Only ParseException aborts at once; every other exception from sending or
                // parsing is swallowed here and surfaces later as the no-code
                // ServerResponseException.
                throw new SdCardException("");
            } catch (Exception e) {
            }
            i++;
        }
        if (responseCode == null) {
            throw new ServerResponseException();
        } else if (responseCode.equals("00")) {
            return hashtable;
        } else {
            throw new ServerResponseException(responseCode);
        }
    }

    private void notifyMessage(Handler handler, String message) {
        if (handler != null) {
            HandlerNotifier.sendProgress(handler, message);
        }
    }

    /**
     * Expects eight list entries: slot, card number, password, credit card number, amount and
     * three extra strings. The purchase packet is sent to the handler as a result instead of being
     * posted to the gateway.
     */
    void repayCreditCard(Handler handler, ArrayList list) throws SdCardException {
        try {
            int slotIndex = ((Integer) list.get(0)).intValue();
            String cardNo = (String) list.get(1);
            String password = (String) list.get(2);
            String creditCardNo = (String) list.get(3);
            String amount = (String) list.get(4);
            String extra1 = (String) list.get(5);
            String extra2 = (String) list.get(6);
            String extra3 = (String) list.get(7);
            // Left-pads the card number with zeros to 12 characters; longer values are passed
            // unchanged.
            cardNo = padAmount(cardNo);
            String request;
            try {
                this.cardLock.lock();
                request = this.cardService.purchase(slotIndex, cardNo, password, creditCardNo, amount, extra1, extra2, extra3);
            } finally {
                this.cardLock.unlock();
            }
            notifyResult(handler, request);
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("信用卡还款失败！");
        }
    }

    /**
     * The single list entry is the PIN passed to the reader's verifyPin.
     */
    void loginSmartCard(ArrayList list) throws SdCardException {
        try {
            this.cardLock.lock();
            CardReader.getInstance().verifyPin((String) list.get(0));
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("智能卡登陆失败！");
        } finally {
            this.cardLock.unlock();
        }
    }

    /**
     * Prepends zeros until the string is 12 characters long: "1234" loops eight times to give
     * "000000001234". Strings of 12 or more characters come back unchanged, and a null argument
     * throws NullPointerException.
     */
    private String padAmount(String amount) {
        int len = 12 - amount.length();
        while (true) {
            int len2 = len - 1;
            if (len <= 0) {
                return amount;
            }
            amount = "0" + amount;
            len = len2;
        }
    }

    void notifyStatus(Handler handler, String message) {
        if (handler != null) {
            HandlerNotifier.sendError(handler, message);
        }
    }

    /**
     * Reads six list entries; the sixth is used as the URL the payment packet is posted to.
     * Success means only that the gateway answered "00", since the reply table is discarded.
     */
    void purchase(Handler handler, ArrayList list) throws SdCardException {
        try {
            int slotIndex = ((Integer) list.get(0)).intValue();
            String cardNo = (String) list.get(1);
            String password = (String) list.get(2);
            String payScript = (String) list.get(3);
            String payData = (String) list.get(4);
            String gatewayUrl = (String) list.get(5);
            String request;
            try {
                this.cardLock.lock();
                request = this.cardService.payWithResponse(slotIndex, cardNo, password, payScript, payData);
            } finally {
                this.cardLock.unlock();
            }
            postWithRetry(handler, request, gatewayUrl);
        } catch (XmlPullParserException e) {
            throw new SdCardException("");
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            throw new SdCardException("");
        }
    }

    /**
     * Argument list is order type and member number; the product id comes from AppConfig.
     * ImppException passes through, and anything else becomes a generic ImppException.
     */
    final ArrayList getPayTypeList(Handler handler, ArrayList args) throws ImppException {
        try {
            String orderType = (String) args.get(0);
            String memNo = (String) args.get(1);
            return AppService.getInstance().getPaymentTypes(orderType, AppConfig.getProductId(), memNo);
        } catch (ImppException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ImppException("获取支付方式失败!");
        }
    }

    /**
     * The user id is read from the service manager as an int with default 0 and turned into a
     * string. The third list entry must be a CardItem, whose name is sent.
     */
    final String getPayData(Handler handler, ArrayList list) throws ImppException {
        try {
            String orderInfo = (String) list.get(0);
            String memNo = (String) list.get(1);
            String userId = "" + IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
            CardItem card = (CardItem) list.get(2);
            return AppService.getInstance().getPayScript(userId, orderInfo, card.getName(), memNo);
        } catch (ImppException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            throw new ImppException("获取支付方式失败!");
        }
    }

    /**
     * Holds the lock for the whole flow, including gateway calls, so no other card operation can
     * interleave between the load, the card write and the advice. The reader is always powered off
     * before the lock is released.
     */
    final void loadCard(Handler handler, ArrayList list) throws SdCardException {
        try {
            this.cardLock.lock();
            int slotIndex = ((Integer) list.get(0)).intValue();
            String amount = (String) list.get(1);
            String pin = (String) list.get(2);
            String spId = (String) list.get(3);
            String terminalId = (String) list.get(4);
            // The amount is left-padded with zeros to 12 characters before it enters the load
            // request.
            amount = padAmount(amount);
            String request = this.cardService.load(slotIndex, amount, pin, spId, terminalId);
            Hashtable response = postToGateway(handler, request);
            String dcData = (String) response.get("DCData");
            String settleDate = (String) response.get("settleDate");
            String serialNumber = (String) response.get("transSerialNumber");
            // All three fields are needed for the card write, the advice and a possible reversal,
            // so a reply missing any of them is rejected.
            if (dcData == null || settleDate == null || serialNumber == null) {
                throw new ServerResponseException();
            }
            try {
                // The advice is sent only after the card accepts the data, so a failure in either
                // step falls into the reversal path below.
                CardReader.getInstance().activate(dcData);
                postToGateway(handler, this.cardService.sendResultAdvice(settleDate, serialNumber, "0009"));
            } catch (Exception e) {
                e.printStackTrace();
                // Writing the card failed: send the reversal to the gateway
                int i = 0;
                // A single reversal attempt; its failure is only logged, and the original error is
                // still thrown.
                while (i < 1) {
                    try {
                        postToGateway(handler, this.cardService.reverseLoad(settleDate, serialNumber, "0009"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    i++;
                }
                if (e instanceof SdCardException) {
                    throw ((SdCardException) e);
                }
                throw new SdCardException("");
            }
            try {
                // Refreshes the stored value for app "4" with the account id; a failure here does
                // not undo a completed load.
                CardAppManager.updateCardValue("4", getCardInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("");
        } finally {
            try {
                CardReader.getInstance().powerOff();
            } finally {
                this.cardLock.unlock();
            }
        }
    }

    /**
     * Returns the reader's card detail vector under the lock.
     */
    final Vector getBankCardList() throws SdCardException {
        try {
            this.cardLock.lock();
            return CardReader.getInstance().readCardDetails();
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("");
        } finally {
            this.cardLock.unlock();
        }
    }

    /**
     * Returns the reader's getRemainingTries value.
     */
    final int getDefaultBankCardIndex() throws SdCardException {
        try {
            this.cardLock.lock();
            return CardReader.getInstance().getRemainingTries();
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            throw new SdCardException("");
        } finally {
            this.cardLock.unlock();
        }
    }

    /**
     * Reads the card serial number under the lock; non-card failures get a fixed message.
     */
    final String getCardCsn() throws SdCardException {
        try {
            this.cardLock.lock();
            return CardReader.getInstance().readSerialNumber();
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("获取智能卡CSN失败！");
        } finally {
            this.cardLock.unlock();
        }
    }

    /**
     * Wraps readCardBalance so IOException and runtime errors reach callers as SdCardException.
     */
    final String getM1Balance() throws SdCardException {
        try {
            return readCardBalance();
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("");
        }
    }

    /**
     * Each public request method runs on a new thread; results arrive only through the handler.
     */
    public void refreshCard(Handler handler) {
        ArrayList arrayList = new ArrayList();
        CardTask task = new CardTask(this, handler, "getBankCardList", arrayList);
        new Thread(task).start();
    }

    public void requestBalance(Handler handler, int slotIndex, String cardNo) {
        // Uses an empty password.
        requestBalance(handler, slotIndex, cardNo, "");
    }

    public void requestBalance(Handler handler, int slotIndex, String cardNo, String password) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(slotIndex));
        arrayList.add(cardNo);
        arrayList.add(password);
        CardTask task = new CardTask(this, handler, "balance", arrayList);
        new Thread(task).start();
    }

    public void requestPurchase(Handler handler, int slotIndex, String cardNo, String password, String amount) {
        // Passes empty payment script and payment data.
        requestPurchaseDetailed(handler, slotIndex, cardNo, password, "", "", amount);
    }

    public void requestLoad(Handler handler, int slotIndex, String amount, String pin, String spId, String terminalId) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(slotIndex));
        arrayList.add(amount);
        arrayList.add(pin);
        arrayList.add(spId);
        arrayList.add(terminalId);
        CardTask task = new CardTask(this, handler, "load", arrayList);
        new Thread(task).start();
    }

    public void requestPurchaseDetailed(Handler handler, int slotIndex, String cardNo, String password, String payScript, String payData, String amount) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(slotIndex));
        arrayList.add(cardNo);
        arrayList.add(password);
        arrayList.add(payScript);
        arrayList.add(payData);
        arrayList.add(amount);
        CardTask task = new CardTask(this, handler, "purchase", arrayList);
        new Thread(task).start();
    }

    public void requestPayTypeList(Handler handler, String type, String payNo) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(type);
        arrayList.add(payNo);
        CardTask task = new CardTask(this, handler, "getPayTypeList", arrayList);
        new Thread(task).start();
    }

    public void requestPayData(Handler handler, String orderNo, String type, CardItem card) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(orderNo);
        arrayList.add(type);
        arrayList.add(card);
        // The action string matches the "getPayDATA" branch in CardTask.
        CardTask task = new CardTask(this, handler, "getPayDATA", arrayList);
        new Thread(task).start();
    }

    /**
     * Splits the script on "|" and sends each trimmed token as an APDU in order, so "A|B" sends
     * two commands. Consecutive delimiters produce no empty tokens. Any failure powers the reader
     * off, releases the lock and throws ImppException.
     */
    public void topUpCard(String script) throws ImppException {
        StringTokenizer tokenizer = new StringTokenizer(script, "|");
        CardReader reader = CardReader.getInstance();
        try {
            this.cardLock.lock();
            reader.powerOn();
            while (tokenizer.hasMoreElements()) {
                String apdu = tokenizer.nextToken().trim();
                reader.transmitApdu(apdu);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ImppException("一卡通充值失败！");
        } finally {
            try {
                reader.powerOff();
            } finally {
                this.cardLock.unlock();
            }
        }
        // Runs after the lock is released; readCardBalance takes it again and powers the card on
        // itself. A failure here is only logged.
        try {
            CardAppManager.updateCardValue("1", readCardBalance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestCashBalance(Handler handler) {
        ArrayList arrayList = new ArrayList();
        CardTask task = new CardTask(this, handler, "getCashBalance", arrayList);
        new Thread(task).start();
    }

    public void requestLoadSimple(Handler handler, int slotIndex, String amount, String pin) {
        requestLoad(handler, slotIndex, amount, pin, "", "");
    }

    /**
     * Returns false only for SdCardException or IOException while reading the ATR; other runtime
     * exceptions propagate after power-off and unlock.
     */
    public boolean checkCard() {
        CardReader reader = CardReader.getInstance();
        try {
            this.cardLock.lock();
            reader.getAtr();
        } catch (SdCardException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                reader.powerOff();
            } finally {
                this.cardLock.unlock();
            }
        }
        return true;
    }

    /**
     * Also reached from CardTask's "getCashBalance" action and from loadCard while that method
     * already holds the lock.
     */
    public String getCardInfo() throws SdCardException {
        try {
            this.cardLock.lock();
            return CardReader.getInstance().readAccountId();
        } catch (SdCardException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SdCardException("");
        } finally {
            this.cardLock.unlock();
        }
    }

    public void requestM1Balance(Handler handler) {
        ArrayList arrayList = new ArrayList();
        CardTask task = new CardTask(this, handler, "getM1Balance", arrayList);
        new Thread(task).start();
    }

    /**
     * Selects with one APDU, then reads four bytes and converts them to a decimal string. A reply
     * shorter than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public String readCardBalance() throws SdCardException, IOException {
        String balance = "";
        CardReader reader = CardReader.getInstance();
        try {
            this.cardLock.lock();
            reader.powerOn();
            reader.transmitApdu("00A40000023F00");
            balance = reader.transmitApdu("00B0000104");
            byte[] bytes = TlvUtils.hexToBytes(balance);
            // The balance is stored as four little-endian bytes
            int b0 = bytes[0] >= (byte) 0 ? bytes[0] : bytes[0] + 256;
            int b1 = bytes[1] >= (byte) 0 ? bytes[1] : bytes[1] + 256;
            int b2 = bytes[2] >= (byte) 0 ? bytes[2] : bytes[2] + 256;
            if (bytes[3] < (byte) 0) {
                bytes[3] = (byte) (bytes[3] + 256);
            }
            // For bytes 10 27 00 00 (hex): 16 + (39 << 8) = 16 + 9984 = 10000, returned as
            // "10000".
            return "" + (b0 + ((b1 << 8) + (b2 << 16) + (bytes[3] << 24)));
        } finally {
            try {
                reader.powerOff();
            } finally {
                this.cardLock.unlock();
            }
        }
    }

    /**
     * Lets callers hold the reader across several calls; every lockCard must be paired with
     * unlockCard on the same thread, or ReentrantLock throws IllegalMonitorStateException.
     */
    public void lockCard() {
        this.cardLock.lock();
    }

    public void unlockCard() {
        this.cardLock.unlock();
    }

    /**
     * True when the session came from the card's serial number (TERMINAL_SN): the account is bound
     * to the card and no phone is stored, so the More tab hides its bound-phone entry.
     */
    public boolean isPhoneBound() {
        // Null and empty values are both treated as false.
        String sn = IMPP.getInstance().getServiceManager().getString("TERMINAL_SN");
        return sn != null && !sn.equals("");
    }

    /**
     * Same read as getCardCsn, but card and I/O failures are reported as ImppException.
     */
    public String getCardCsnChecked() throws ImppException {
        try {
            this.cardLock.lock();
            return CardReader.getInstance().readSerialNumber();
        } catch (SdCardException e) {
            e.printStackTrace();
            throw new ImppException("");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ImppException("");
        } finally {
            this.cardLock.unlock();
        }
    }
}
