/*
 * Holds the fields of a parsed bank response as strings, each stored by its setter exactly as
 * given. Getters exist for nine of the seventeen fields, and each of them returns an empty string
 * while its field is null, so callers can compare or print the values without null checks. The
 * other fields, such as application, version, digest and signature, can be set but are not read
 * back through this class.
 */
package com.dramenia.UnionPayLib.message;

/** 
 * @brief 解析返回报文
 */
public class BankResponse {
    
    /** 1、应用名称*/
    private String application;
    /** 2、版本号*/
    private String version;
    /** 3、交易类型*/
    private String transactionType;
    /** 4、提交时间*/
    private String submitTime;
    /** 5、订单ID*/
    private String orderId;
    /** 6、订单*/
    private String order;
    /** 7、订单金额*/
    private String amount;
    /** 8、交易货币代码*/
    private String currency;
    /** 9、终端ID*/
    private String terminalId;
    /** 10、商户ID*/
    private String merchantId;
    /** 11、商户名*/
    private String merchantName;
    /** 12、商户所在国家*/
    private String merchantCountry;
    /** 13、服务数据*/
    private String serviceInfo;
    /** 14、结果通知地址*/
    private String resultUrl;
    /** 15、商户认证摘要*/
    private String digest;
    /** 16、SC数据*/
    private String scData;
    /** 17、签名*/
    private String signature;
    
    
    /**
     * Every field starts as null until its setter runs, so a getter called on a fresh instance
     * returns "".
     */
    public BankResponse() {
    }

    /**
     * @fn String getTransactionType()
     * @brief 取交易类型
     * @return 交易类型
     */
    public String getTransactionType() {
        // A field that was never set and one set to "" both read back as "", so callers cannot
        // tell the two apart from the getter alone.
        if (transactionType == null) {
            return "";
        } else {
            return transactionType;
        }
    }

    /**
     * Nothing is validated or trimmed here; null is accepted and simply leaves the field unset.
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * @fn String getSubmitTime()
     * @brief 取提交时间
     * @return 提交时间
     */
    public String getSubmitTime() {
        if (submitTime == null) {
            return "";
        } else {
            return submitTime;
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @fn String getMerchantId()
     * @brief 取商户ID
     * @return 商户ID
     */
    public String getMerchantId() {
        if (merchantId == null) {
            return "";
        } else {
            return merchantId;
        }
    }

    /**
     * Storing null here makes getTransactionType report "" again, the same as a response that
     * never carried the field.
     */
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * @fn String getMerchantName()
     * @brief 取商户名
     * @return 商户名
     */
    public String getMerchantName() {
        if (merchantName == null) {
            return "";
        } else {
            return merchantName;
        }
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * @fn String getMerchantCountry()
     * @brief 取商户所在国家
     * @return 商户所在国家
     */
    public String getMerchantCountry() {
        if (merchantCountry == null) {
            return "";
        } else {
            return merchantCountry;
        }
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * @fn String getTerminalId()
     * @brief 取终端ID
     * @return 终端ID
     */
    public String getTerminalId() {
        if (terminalId == null) {
            return "";
        } else {
            return terminalId;
        }
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * @fn String getOrderId()
     * @brief 取订单ID
     * @return 订单ID
     */
    public String getOrderId() {
        if (orderId == null) {
            return "";
        } else {
            return orderId;
        }
    }

    public void setMerchantCountry(String merchantCountry) {
        this.merchantCountry = merchantCountry;
    }

    /**
     * @fn String getAmount()
     * @brief 取订单金额
     * @return 订单金额
     */
    public String getAmount() {
        // The amount is kept as the raw string from the response and never parsed as a number
        // here, so any format or range check is up to the caller.
        if (amount == null) {
            return "";
        } else {
            return amount;
        }
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * @fn String getCurrency()
     * @brief 交易货币代码
     * @return 交易货币代码
     */
    public String getCurrency() {
        // The currency code is passed through unchanged; no lookup or validation happens in this
        // class.
        if (currency == null) {
            return "";
        } else {
            return currency;
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The order text and the order ID are separate fields, and setting one does not touch the
     * other.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    /**
     * The digest and signature are stored as received, and nothing in this class checks them
     * against the other fields.
     */
    public void setDigest(String digest) {
        this.digest = digest;
    }
    
    public void setScData(String scData) {
        this.scData = scData;
    }
    
    /**
     * The signature is the last field; like the other setters it overwrites any earlier value
     * without merging.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
