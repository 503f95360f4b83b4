/*
 * Builds the XML body of a transaction request from fields the caller sets. buildXml runs the
 * steps in a fixed order. initHeader fixes the application, version and message type for token or
 * no-card mode, and fillCardData takes card data either from TlvCache tags or from the
 * CryptoEngine card. encryptFields then overwrites the sensitive fields with their encrypted form
 * and computeMac signs a space-joined list of fields, after which writeRequestXml serializes the
 * now-encrypted values. Because every step changes this object's own fields, a second buildXml on
 * the same instance would encrypt values that are already encrypted.
 */
package com.dramenia.UnionPayLib.message;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.dramenia.UnionPayLib.util.HexUtil;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.sd.CryptoEngine;

/**
 * @class com.dramenia.UnionPayLib.message.TransactionRequest
 * @brief 银联交易请求
 */
public class TransactionRequest {
    /** 版本号*/
    private String version;
    /** 应用名称*/
    private String application;
    /** 会话密钥*/
    private String sessionKey;
    
    /** 报文类型*/
    private String messageType;
    /** 交易类型*/
    private String businessType;
    /** 设备提交交易时间*/
    private String submitTime;
    
    /** 交易序列号*/
    private String transSerialNumber;
    /** 结算日期*/
    private String settleDate;
    /** 原交易提交时间*/
    private String origSubmitTime;
    /** 卡序列号*/
    private String cardSerialNumber;
    /** 二磁道数据*/
    private String track2Data;
    /** 三磁道数据*/
    private String track3Data;
    /** 持卡人证件信息*/
    private String cardholderIdInfo;
    /** 账号唯一标识*/
    private String accountUniqueId;
    /** 卡号*/
    private String accountNumber1;
    /** 密码*/
    private String pin;
    /** 手机号*/
    private String phoneNum;
    /** 交易金额*/
    private String transAmount;
    /** 会话ID*/
    private String sessionId;
    /** 短信验证码*/
    private String msgAuthCode;
    /** CMSP保留数据*/
    private String cmspReserved;
    /** 账户余额*/
    private String accountBalance;
    /** 账户余额货币*/
    private String accountBalanceCurrency;
    /** 交易金额货币*/
    private String transAmountCurrency;
    /** 服务数据*/
    private String serviceInfo;
    /** 内容提供方*/
    private String contentProvide;
    /** 系统提供方*/
    private String sysProvide;
    /** 终端ID*/
    private String terminalId;
    /** 商户所在国家*/
    private String merchantCountry;
    /** 商户名*/
    private String merchantName;
    /** 商户ID*/
    private String merchantId;
    /** 终端类型*/
    private String mobileType;
    /** 操作系统*/
    private String mobileOs;
    /** 手机识别号*/
    private String imei;
    /** 订单*/
    private String order;
    /** 订单ID*/
    private String orderId;
    /** 卡验证码*/
    private String cvn2;
    /** 卡有效期*/
    private String expireDate;
    /** upCash数据*/
    private String upCashData;
    /** 第二账号*/
    private String accountNumber2;
    /** 动态密钥数据*/
    private String dynamicKeyData;
    /** 服务提供商*/
    private String spId;
    /** 商户认证摘要*/
    private String digest;
    /** 商户认证签名*/
    private String signature;
    /** 响应码*/
    private String responseCode;
    /** 安全芯片类型*/
    private String securityChipTp;
    /** IC卡序列号*/
    private String icNumber;
    /** DC数据*/
    private String dcData;
    /** 交易请求方签名*/
    private String senderSignature;
    /** MAC*/
    private String mac;
    /** 参与MAC计算的附加域*/
    private String extraField1;
    /** 参与MAC计算的附加域*/
    private String extraField2;
    /** 参与MAC计算的附加域*/
    private String extraField3;
    /** 索引(-1表示未设置)*/
    private int index = -1;
    
    /**
     * Null or empty fields are skipped entirely, so an absent value leaves no placeholder in the
     * MAC input. Each present field is followed by one space, which computeMac strips from the
     * end.
     */
    private void appendField(StringBuffer sb, String field) {
        if (hasText(field)) {
            sb.append(field + " ");
        }
    }
    
    /**
     * @fn void writeRequestXml(XmlSerializer s)
     * @brief 构造报文
     * @param XmlSerializer s
     * @throws IOException
     */
    private void writeRequestXml(XmlSerializer s) throws IOException {
        // The element order below fixes the request layout. Most elements go through
        // writeTextElement or writeAttrElement, which leave out any element whose value is empty.
        s.startTag("", "cupMobile");
        s.attribute("", "version", version);
        s.attribute("", "application", application);
        s.startTag("", "transaction");
        // The type attribute joins business type and message type with a dot, e.g. "LoadReversal"
        // and "APReq" give "LoadReversal.APReq". It is left out unless both are set.
        if (hasText(businessType) && hasText(messageType)) {
            s.attribute("", "type", businessType + "." + messageType);
        }
        writeTextElement(s, "submitTime", submitTime);
        writeTextElement(s, "accountUniqueID", accountUniqueId);
        writeTextElement(s, "accountNumber1", accountNumber1);
        writeTextElement(s, "sessionID", sessionId);
        writeTextElement(s, "phoneNum", phoneNum);
        writeTextElement(s, "msgAuthCode", msgAuthCode);
        writeTextElement(s, "expireDate", expireDate);
        writeTextElement(s, "CVN2", cvn2);
        writeTextElement(s, "pin", pin);
        writeTextElement(s, "responseCode", responseCode);
        writeTextElement(s, "origSubmitTime", origSubmitTime);
        writeTextElement(s, "transSerialNumber", transSerialNumber);
        writeTextElement(s, "track2Data", track2Data);
        writeTextElement(s, "track3Data", track3Data);
        writeTextElement(s, "cardholderIdInfo", cardholderIdInfo);
        writeTextElement(s, "cardSerialNumber", cardSerialNumber);
        writeTextElement(s, "cmspReserved", cmspReserved);
        writeAttrElement(s, "accountBalance", accountBalance, "currency", accountBalanceCurrency);
        writeTextElement(s, "upCashData", upCashData);
        writeTextElement(s, "accountNumber2", accountNumber2);
        
        // The order text and its id attribute share one element, which is written if either of
        // them is set.
        writeAttrElement(s, "order", order, "id", orderId);
        writeTextElement(s, "settleDate", settleDate);
        writeAttrElement(s, "transAmount", transAmount, "currency", transAmountCurrency);
        // Passing "" as the value means the terminal element only ever carries an id attribute and
        // no text.
        writeAttrElement(s, "terminal", "", "id", terminalId);
        // The merchant fields become attributes of one empty merchant element, written only if at
        // least one of them is set. By now merchantId holds its encrypted form.
        if (hasText(merchantCountry) || hasText(merchantName) || hasText(merchantId)) {
            s.startTag("", "merchant");
            if (hasText(merchantCountry)) {
                s.attribute("", "country", merchantCountry);
            }
            if (hasText(merchantName)) {
                s.attribute("", "name", merchantName);
            }
            if (hasText(merchantId)) {
                s.attribute("", "id", merchantId);
            }
            s.endTag("", "merchant");
        }
        if (hasText(serviceInfo)) {
            s.startTag("", "serviceInfo");
            // A value already wrapped in CDATA markers is unwrapped and written as a real CDATA
            // section, so the serializer does not escape the markers as text. For example,
            // "<![CDATA[abc]]>" is written with content "abc".
            if (serviceInfo.startsWith("<![CDATA[") && serviceInfo.endsWith("]]>")) {
                String content = serviceInfo.substring("<![CDATA[".length(), serviceInfo.length() - "]]>".length());
                s.cdsect(content);
            } else {
                s.text(serviceInfo);
            }
            s.endTag("", "serviceInfo");
        }
        writeTextElement(s, "dynamicKeyData", dynamicKeyData);
        writeTextElement(s, "SpId", spId);
        // The mobileTerminal element follows the same rule as merchant: it is written once if any
        // of os, type or imei is set, and only the present attributes are added.
        if (hasText(mobileOs) || hasText(mobileType) || hasText(imei)) {
            s.startTag("", "mobileTerminal");
            if (hasText(mobileOs)) {
                s.attribute("", "os", mobileOs);
            }
            if (hasText(mobileType)) {
                s.attribute("", "type", mobileType);
            }
            if (hasText(imei)) {
                s.attribute("", "imei", imei);
            }
            s.endTag("", "mobileTerminal");
        }
        writeTextElement(s, "contentProvide", contentProvide);
        writeTextElement(s, "sysProvide", sysProvide);
        writeTextElement(s, "ICNumber", icNumber);
        writeTextElement(s, "DCData", dcData);
        writeTextElement(s, "sessionKey", sessionKey);
        // The transaction element closes here, so merchantAuthentication, securityChipTp,
        // senderSignature and mac are written after it as direct children of cupMobile.
        s.endTag("", "transaction");
        if (hasText(digest) || hasText(signature)) {
            s.startTag("", "merchantAuthentication");
            writeTextElement(s, "digest", digest);
            writeTextElement(s, "signature", signature);
            s.endTag("", "merchantAuthentication");
        }
        writeTextElement(s, "securityChipTp", securityChipTp);
        writeTextElement(s, "senderSignature", senderSignature);
        writeTextElement(s, "mac", mac);
        s.endTag("", "cupMobile");
    }
    
    /**
     * The element is written only when the value is non-empty, and the serializer escapes the
     * text.
     */
    private void writeTextElement(XmlSerializer s, String name, String value) throws IOException {
        if (hasText(value)) {
            s.startTag("", name);
            s.text(value);
            s.endTag("", name);
        }
    }
    
    /**
     * The attribute is written before the text because XmlSerializer accepts attributes only
     * straight after startTag. The element is written if either part is present.
     */
    private void writeAttrElement(XmlSerializer s, String name, String value, String attrName, String attrValue) throws IOException {
        if (hasText(value) || hasText(attrValue)) {
            s.startTag("", name);
            if (hasText(attrValue)) {
                s.attribute("", attrName, attrValue);
            }
            if (hasText(value)) {
                s.text(value);
            }
            s.endTag("", name);
        }
    }
    
    /**
     * In token mode the card fields come from TLV values cached earlier, and the engine is left
     * open afterwards. In no-card mode the engine is reopened and the card fields are read from
     * the card when an index is set. In both modes the card is checked and its serial number read
     * before encryption.
     */
    private void fillCardData(boolean requiresToken) throws SdCardException, IOException {
        CryptoEngine ce = CryptoEngine.getInstance();
        if (requiresToken) {
            ce.setMode(1);
            // A tag that was never cached makes readTlvAsHex return null, and encryptFields later
            // skips a null field.
            accountNumber1 = readTlvAsHex("5A");
            track2Data = readTlvAsHex("57");
            expireDate = readTlvAsHex("5F24");
            // Only the first four hex digits of the expiry value are kept; for example "123456"
            // becomes "1234".
            if (expireDate != null && expireDate.length() > 4) {
                expireDate = expireDate.substring(0, 4);
            }
            byte[] value = TlvCache.getTlv("5F34");
            if (value != null) {
                // The first byte is printed in decimal (Java bytes are signed) and padded with
                // zeros when its string is shorter than three characters: 1 gives "001" and 12
                // gives "012". A three-character string leaves icNumber unchanged, and a missing
                // tag sets it to "001".
                String tempIc = Integer.toString(value[0]);
                if (tempIc.length() == 1) {
                    icNumber = "00" + tempIc;
                } else if (tempIc.length() == 2) {
                    icNumber = "0" + tempIc;
                }
            } else {
                icNumber = "001";
            }
        } else {
            // No-card mode restarts the engine session with close and then open, and the finally
            // block below closes it again.
            ce.close();
            ce.open();
            ce.setMode(0);
        }
        // The finally block closes the engine only in no-card mode; in token mode it stays open
        // after this call, even if a step throws.
        try {
            ce.initialize();
            ce.checkCard();
            cardSerialNumber = ce.getCardSerialNumber();
            
            // Card fields are read from the card only in no-card mode with an index given through
            // setIndex. Otherwise the caller's values stay in place.
            if (!requiresToken && -1 != index) {
                CardInfo cardInfo = ce.readCardInfo(index, submitTime);
                accountNumber1 = cardInfo.getAccountNumber();
                track2Data = cardInfo.getTrack2Data();
                track3Data = cardInfo.getTrack3Data();
                dynamicKeyData = cardInfo.getDynamicKeyData();
            }
            
            // CardState.loadFrom is handed this request before encryptFields runs, so at the time
            // of the call the card fields are still unencrypted.
            CardState.loadFrom(this);
            encryptFields(requiresToken);
        } finally {
            if (!requiresToken) {
                ce.close();
            }
        }
    }
    
    /**
     * Only token mode sets securityChipTp, and no-card mode never sets it. So the securityChipTp
     * element appears only in token-mode requests.
     */
    private void initHeader(boolean requiresToken) {
        if (requiresToken) {
            application = "UPCards";
            version = "1.01";
            securityChipTp = "01";
        } else {
            application = "UPNoCard";
            version = "1.01";
        }
        // Every request built here has message type APReq, so the type attribute becomes
        // businessType followed by ".APReq".
        messageType = "APReq";
    }
    
    /**
     * Each non-empty sensitive field is replaced in place by its encrypted form, with submitTime
     * passed to every call. Track 2 is encrypted only in token mode, and the PIN goes through
     * encryptPin instead of encrypt.
     */
    private void encryptFields(boolean requiresToken) throws SdCardException, IOException {
        if (requiresToken && hasText(track2Data)) {
            track2Data = CryptoEngine.getInstance().encrypt(track2Data, submitTime);
        }
        if (hasText(merchantId)) {
            merchantId = CryptoEngine.getInstance().encrypt(merchantId, submitTime);
        }
        if (hasText(terminalId)) {
            terminalId = CryptoEngine.getInstance().encrypt(terminalId, submitTime);
        }
        if (hasText(orderId)) {
            orderId = CryptoEngine.getInstance().encrypt(orderId, submitTime);
        }
        if (hasText(transAmount)) {
            transAmount = CryptoEngine.getInstance().encrypt(transAmount, submitTime);
        }
        if (hasText(transAmountCurrency)) {
            transAmountCurrency = CryptoEngine.getInstance().encrypt(transAmountCurrency, submitTime);
        }
        if (hasText(accountNumber1)) {
            accountNumber1 = CryptoEngine.getInstance().encrypt(accountNumber1, submitTime);
        }
        if (hasText(cardholderIdInfo)) {
            cardholderIdInfo = CryptoEngine.getInstance().encrypt(cardholderIdInfo, submitTime);
        }
        if (hasText(accountNumber2)) {
            accountNumber2 = CryptoEngine.getInstance().encrypt(accountNumber2, submitTime);
        }
        if (hasText(expireDate)) {
            expireDate = CryptoEngine.getInstance().encrypt(expireDate, submitTime);
        }
        if (hasText(pin)) {
            pin = CryptoEngine.getInstance().encryptPin(pin, submitTime);
        }
        
        // The MAC is computed last, over the encrypted values. Any field added to the encryption
        // list above therefore also changes the MAC input.
        mac = computeMac(submitTime);
    }
    
    /**
     * A single trailing uppercase F is dropped from the hex string; for example, if HexUtil yields
     * "12345F", the result is "12345".
     */
    private String readTlvAsHex(String tag) {
        byte[] v = TlvCache.getTlv(tag);
        String result = null;
        if (v != null) {
            String tempResult = HexUtil.toHexString(v);
            if (tempResult.endsWith("F")) {
                tempResult = tempResult.substring(0, tempResult.length() - 1);
            }
            result = tempResult;
        }
        return result;
    }
    
    /**
     * Null and "" are treated the same, while a string of only spaces still counts as text.
     */
    private boolean hasText(String v) {
        return v != null && !"".equals(v);
    }
    
    private String computeMac(String submitTime) throws SdCardException, IOException {
        // Reversal types are matched without regard to case and leave settleDate and
        // transSerialNumber out of the MAC input. businessType must be set before buildXml, or
        // this line throws NullPointerException.
        boolean revoke = businessType.equalsIgnoreCase("LoadReversal")
                || businessType.equalsIgnoreCase("CashloadReversal")
                || businessType.equalsIgnoreCase("TransferloadReversal");
        
        StringBuffer sb = new StringBuffer();
        appendField(sb, this.submitTime);
        appendField(sb, merchantId);
        appendField(sb, terminalId);
        appendField(sb, orderId);
        if (!revoke) {
            appendField(sb, settleDate);
        }
        appendField(sb, transAmount);
        appendField(sb, transAmountCurrency);
        appendField(sb, extraField1);
        appendField(sb, extraField2);
        appendField(sb, extraField3);
        appendField(sb, accountNumber1);
        appendField(sb, responseCode);
        appendField(sb, origSubmitTime);
        if (!revoke) {
            appendField(sb, transSerialNumber);
        }
        appendField(sb, track2Data);
        appendField(sb, track3Data);
        appendField(sb, cardSerialNumber);
        appendField(sb, accountNumber2);
        appendField(sb, expireDate);
        appendField(sb, icNumber);
        appendField(sb, dcData);
        appendField(sb, digest);
        String source = sb.toString();
        // This drops the trailing space that appendField leaves, so "A B " becomes "A B". If every
        // field were empty, the string would be empty and substring would throw
        // StringIndexOutOfBoundsException.
        source = source.substring(0, source.length() - 1);
        // submitTime is passed to the engine as its own argument as well as being the first field
        // of the MAC input.
        return CryptoEngine.getInstance().calculateMac(source, submitTime);
    }
    
    public String getSubmitTime() {
        return submitTime;
    }
    
    /**
     * Changes this object's fields, encrypting them and setting the MAC, so call it once per
     * instance. The header is built with the token-mode values only when requiresToken is true.
     */
    public String buildXml(boolean requiresToken) throws SdCardException, IOException {
        initHeader(requiresToken);
        fillCardData(requiresToken);
        
        // The serializer writes UTF-8 bytes into memory, and the same charset decodes them into
        // the returned string.
        XmlSerializer s = Xml.newSerializer();
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        s.setOutput(bas, "UTF-8");
        // A null standalone argument writes the XML declaration without a standalone attribute.
        s.startDocument("UTF-8", null);
        writeRequestXml(s);
        s.endDocument();
        
        return new String(bas.toByteArray(), "UTF-8");
    }
    
    /**
     * The index is used only in no-card mode; the default of -1 means no card record is read.
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * The business type must be set before buildXml, because computeMac dereferences it and it
     * also forms the type attribute.
     */
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
    
    /**
     * After buildXml this returns the encrypted amount, because encryptFields overwrites the
     * field.
     */
    public String getTransAmount() {
        return transAmount;
    }
    
    /**
     * Set this before buildXml: it is passed to every encryption and MAC call and is the first
     * field of the MAC input.
     */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }
    
    /**
     * After buildXml this returns the encrypted terminal ID.
     */
    public String getTerminalId() {
        return terminalId;
    }
    
    /**
     * The order ID is encrypted during buildXml, included in the MAC, and written as the id
     * attribute of the order element.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    /**
     * In token mode buildXml replaces this with the cached TLV value, and then encrypts it in both
     * modes.
     */
    public String getAccountNumber1() {
        return accountNumber1;
    }
    
    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }
    
    /**
     * The value comes from setIcNumber or, in token mode, from the cached 5F34 byte during
     * buildXml, and is never encrypted.
     */
    public String getIcNumber() {
        return icNumber;
    }
    
    public void setTransAmountCurrency(String transAmountCurrency) {
        this.transAmountCurrency = transAmountCurrency;
    }
    
    /**
     * dcData is included in the MAC input and written as DCData, but it is not encrypted.
     */
    public String getDcData() {
        return dcData;
    }
    
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
    
    /**
     * The country and merchant name are written as plain attributes, unlike merchantId, which is
     * encrypted.
     */
    public void setMerchantCountry(String merchantCountry) {
        this.merchantCountry = merchantCountry;
    }
    
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
    
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
    
    /**
     * A value wrapped in CDATA markers is written as a CDATA section instead of escaped text.
     */
    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
    
    public void setSysProvide(String sysProvide) {
        this.sysProvide = sysProvide;
    }
    
    /**
     * In token mode buildXml overwrites this value with the cached TLV value, which is null if the
     * tag was never cached.
     */
    public void setAccountNumber1(String accountNumber1) {
        this.accountNumber1 = accountNumber1;
    }
    
    /**
     * The PIN is encrypted with encryptPin during buildXml and is not part of the MAC input.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }
    
    /**
     * The serial number is left out of the MAC for reversal business types, but it is still
     * written into the XML.
     */
    public void setTransSerialNumber(String transSerialNumber) {
        this.transSerialNumber = transSerialNumber;
    }
    
    /**
     * Like transSerialNumber, settleDate is left out of the MAC for reversal types but still
     * written as an element.
     */
    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }
    
    public void setOrigSubmitTime(String origSubmitTime) {
        this.origSubmitTime = origSubmitTime;
    }
    
    /**
     * The second account number is encrypted during buildXml and is part of the MAC input.
     */
    public void setAccountNumber2(String accountNumber2) {
        this.accountNumber2 = accountNumber2;
    }

    /**
     * The SpId is written as the SpId element, is not encrypted, and is not part of the MAC.
     */
    public void setSpId(String spId) {
        this.spId = spId;
    }

    /**
     * In token mode buildXml replaces this value unless the cached byte prints as a
     * three-character string.
     */
    public void setIcNumber(String icNumber) {
        this.icNumber = icNumber;
    }

    public void setDcData(String dcData) {
        this.dcData = dcData;
    }
}
