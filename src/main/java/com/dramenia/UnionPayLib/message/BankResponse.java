package com.dramenia.UnionPayLib.message;

/** 
 * @brief 解析返回报文
 */
public class BankResponse {
    
    /** 1、机构订单号*/
    private String orderNo;
    /** 2、交易时间*/
    private String transTime;
    /** 3、响应码*/
    private String respCode;
    /** 4、响应信息*/
    private String respMsg;
    /** 5、卡号*/
    private String cardNo;
    /** 6、银行名称*/
    private String bankName;
    /** 7、订单金额*/
    private String amount;
    /** 8、交易货币代码*/
    private String currency;
    /** 9、充值余额*/
    private String balance;
    /** 10、持卡人姓名*/
    private String cardHolder;
    /** 11、卡有效日期*/
    private String expiry;
    /** 12、TOKEN*/
    private String token;
    /** 13、授权码*/
    private String authCode;
    /** 14、 交易批次*/
    private String batchNo;
    /** 15、系统跟踪号*/
    private String traceNo;
    /** 16、记录参考码*/
    private String refNo;
    /** 17、终端代码*/
    private String terminalSn;
    
    
    /**
     * All fields start null and are filled through setters. Several fields have no getter in this
     * class.
     */
    public BankResponse() {
    }

    /**
     * @fn String getRespCode()
     * @brief 取响应码
     * @return 响应码
     */
    public String getRespCode() {
        // Returns "" instead of null so callers can compare without a null check. The other
        // getters here follow the same rule.
        if (respCode == null) {
            return "";
        } else {
            return respCode;
        }
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * @fn String getRespMsg()
     * @brief 取响应信息
     * @return 响应信息
     */
    public String getRespMsg() {
        if (respMsg == null) {
            return "";
        } else {
            return respMsg;
        }
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    /**
     * @fn String getCardHolder()
     * @brief 取持卡人名字
     * @return 持卡人名字
     */
    public String getCardHolder() {
        if (cardHolder == null) {
            return "";
        } else {
            return cardHolder;
        }
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    /**
     * @fn String getExpiry()
     * @brief 取银行卡有效日期
     * @return 银行卡有效日期
     */
    public String getExpiry() {
        if (expiry == null) {
            return "";
        } else {
            return expiry;
        }
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    /**
     * @fn String getToken()
     * @brief 取TOKEN
     * @return TOKEN
     */
    public String getToken() {
        if (token == null) {
            return "";
        } else {
            return token;
        }
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    /**
     * @fn String getBalance()
     * @brief 充值余额
     * @return 充值余额
     */
    public String getBalance() {
        if (balance == null) {
            return "";
        } else {
            return balance;
        }
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    /**
     * @fn String getCardNo()
     * @brief 取卡号
     * @return 卡号
     */
    public String getCardNo() {
        if (cardNo == null) {
            return "";
        } else {
            return cardNo;
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @fn String getAmount()
     * @brief 取订单金额
     * @return 订单金额
     */
    public String getAmount() {
        if (amount == null) {
            return "";
        } else {
            return amount;
        }
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * @fn String getCurrency()
     * @brief 交易货币代码
     * @return 交易货币代码
     */
    public String getCurrency() {
        if (currency == null) {
            return "";
        } else {
            return currency;
        }
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }
    
    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }
    
    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }
}
