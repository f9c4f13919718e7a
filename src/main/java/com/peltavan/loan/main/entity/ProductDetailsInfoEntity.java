/*
 * Holds the product detail data for one platform as a tree of plain serializable value objects.
 * The top object carries the platform name and number plus three nested parts: the loan
 * calculation with its repayment plan, the platform base info with its conditions, protocols and
 * daily remaining amount, and what the user may accept. No method computes or checks anything;
 * each getter returns the field exactly as its setter stored it, and every field stays null, false
 * or 0 until set. Amounts, fees and period numbers are kept as Strings, so any arithmetic or
 * formatting is left to callers.
 */
package com.peltavan.loan.main.entity;

import java.io.Serializable;
import java.util.List;

public class ProductDetailsInfoEntity implements Serializable {
    /**
     * Java serialization compares this value with the one recorded in a stored stream; changing it
     * makes earlier serialized instances of this class fail to load with InvalidClassException.
     * Each nested class keeps its own value and is unaffected.
     */
    private static final long serialVersionUID = -1001939793715667043L;

    /**
     * Null until setOrderLoanCalculate is called, so a caller reading fees or the repay plan
     * through this getter gets a NullPointerException on an unset entity unless it checks first.
     */
    private OrderLoanCalculateBean orderLoanCalculate;
    private PlatformBaseInfoBean platformBaseInfo;
    /**
     * platformName and platformNo sit at the top level, apart from BaseInfoBean's platfromName and
     * pfNo, and nothing in this class keeps the two pairs in step.
     */
    private String platformName;
    private String platformNo;
    private UserAcceptBean userAccept;

    public OrderLoanCalculateBean getOrderLoanCalculate() {
        return orderLoanCalculate;
    }

    public PlatformBaseInfoBean getPlatformBaseInfo() {
        return platformBaseInfo;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformNo() {
        return platformNo;
    }

    public UserAcceptBean getUserAccept() {
        return userAccept;
    }

    public void setOrderLoanCalculate(OrderLoanCalculateBean orderLoanCalculate) {
        this.orderLoanCalculate = orderLoanCalculate;
    }

    public void setPlatformBaseInfo(PlatformBaseInfoBean platformBaseInfo) {
        this.platformBaseInfo = platformBaseInfo;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformNo(String platformNo) {
        this.platformNo = platformNo;
    }

    public void setUserAccept(UserAcceptBean userAccept) {
        this.userAccept = userAccept;
    }

    /**
     * Loan cost figures kept as raw Strings, with repay_plan as a list of per-entry amounts.
     * Nothing here checks that the plan entries add up to repay_amount, or that receive_amount and
     * the fees are consistent with each other.
     */
    public static class OrderLoanCalculateBean implements Serializable {
        private static final long serialVersionUID = 6020548832960461415L;

        /**
         * Every amount is stored exactly as given; for example "12.50" stays that text and is
         * never parsed, rounded or re-formatted by this class.
         */
        private String interest_fee;
        private String receive_amount;
        /**
         * This total is a separate field from RepayPlanBean.repay_amount, which belongs to a
         * single plan entry; setting one never changes the other.
         */
        private String repay_amount;
        private String service_fee;
        private String service_fee_desc;
        /**
         * The list reference is kept as given, with no copy. A caller that later adds to the list
         * it passed in, or to the one returned by getRepay_plan, changes this object's plan as
         * well.
         */
        private List<RepayPlanBean> repay_plan;

        public String getInterest_fee() {
            return interest_fee;
        }

        public String getReceive_amount() {
            return receive_amount;
        }

        public String getRepay_amount() {
            return repay_amount;
        }

        public List<RepayPlanBean> getRepay_plan() {
            return repay_plan;
        }

        public String getService_fee() {
            return service_fee;
        }

        public String getService_fee_desc() {
            return service_fee_desc;
        }

        public void setInterest_fee(String interest_fee) {
            this.interest_fee = interest_fee;
        }

        public void setReceive_amount(String receive_amount) {
            this.receive_amount = receive_amount;
        }

        public void setRepay_amount(String repay_amount) {
            this.repay_amount = repay_amount;
        }

        public void setRepay_plan(List<RepayPlanBean> repay_plan) {
            this.repay_plan = repay_plan;
        }

        public void setService_fee(String service_fee) {
            this.service_fee = service_fee;
        }

        public void setService_fee_desc(String service_fee_desc) {
            this.service_fee_desc = service_fee_desc;
        }

        /**
         * One entry of repay_plan. period_no is a String, so ordering entries by it as text would
         * place "10" before "2"; compare the parsed numbers when order matters.
         */
        public static class RepayPlanBean implements Serializable {
            private static final long serialVersionUID = -6279660328493668229L;

            private String period_no;
            private String repay_amount;
            private String repay_amount_desc;

            public String getPeriod_no() {
                return period_no;
            }

            public String getRepay_amount() {
                return repay_amount;
            }

            public String getRepay_amount_desc() {
                return repay_amount_desc;
            }

            public void setPeriod_no(String period_no) {
                this.period_no = period_no;
            }

            public void setRepay_amount(String repay_amount) {
                this.repay_amount = repay_amount;
            }

            public void setRepay_amount_desc(String repay_amount_desc) {
                this.repay_amount_desc = repay_amount_desc;
            }
        }
    }

    /**
     * Platform-side state for the order: base product text, the order number, a pass flag with its
     * text, the list of conditions and the daily remaining amount. Each part is null until its
     * setter runs.
     */
    public static class PlatformBaseInfoBean implements Serializable{
        private static final long serialVersionUID = 856859396016948467L;

        private BaseInfoBean baseInfo;
        private String orderNo;
        /**
         * A plain int that reads 0 when never set; this class puts no limit on its range and does
         * not tie it to passText.
         */
        private int pass;
        private String passText;
        /**
         * Stored by reference like the other lists here, so changes made through the caller's list
         * or the returned one show up in this object.
         */
        private List<ConditionsBean> conditions;
        private DayRestAmountBean dayRestAmount;

        public BaseInfoBean getBaseInfo() {
            return baseInfo;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getPass() {
            return pass;
        }

        public String getPassText() {
            return passText;
        }

        public List<ConditionsBean> getConditions() {
            return conditions;
        }

        public DayRestAmountBean getDayRestAmount() {
            return dayRestAmount;
        }

        public void setBaseInfo(BaseInfoBean baseInfo) {
            this.baseInfo = baseInfo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setPass(int pass) {
            this.pass = pass;
        }

        public void setPassText(String passText) {
            this.passText = passText;
        }

        public void setConditions(List<ConditionsBean> conditions) {
            this.conditions = conditions;
        }

        public void setDayRestAmount(DayRestAmountBean dayRestAmount) {
            this.dayRestAmount = dayRestAmount;
        }

        /**
         * Descriptive text for the product and its company. Every field except firstPush, verifies
         * and protocols is a String passed through unchanged.
         */
        public static class BaseInfoBean implements Serializable{
            private static final long serialVersionUID = 2589026511051544393L;

            private String companyFullName;
            private String fastLoanTime;
            /**
             * Primitive, so isFirstPush returns false both when it was set to false and when it
             * was never set.
             */
            private boolean firstPush;
            private String interestRate;
            private String kfPhone;
            private String pfNo;
            private String platfromName;
            private String productDesc;
            private String productDescTip;
            private String repaymeentDesc;
            private String tag;
            /**
             * Declared as Object, so any value can be stored here; a reader must test its runtime
             * type before casting, or a ClassCastException follows.
             */
            private Object verifies;
            /**
             * Protocol entries in whatever order they were stored; the list is not sorted by
             * ProtocolObjectBean.sort here.
             */
            private List<ProtocolObjectBean> protocols;
            private String overduePolicy;
            private String adRepayDesc;

            public String getAdRepayDesc() {
                return adRepayDesc;
            }

            public String getCompanyFullName() {
                return companyFullName;
            }

            public String getFastLoanTime() {
                return fastLoanTime;
            }

            public String getInterestRate() {
                return interestRate;
            }

            public String getKfPhone() {
                return kfPhone;
            }

            public String getOverduePolicy() {
                return overduePolicy;
            }

            public String getPfNo() {
                return pfNo;
            }

            public String getPlatfromName() {
                return platfromName;
            }

            public String getProductDesc() {
                return productDesc;
            }

            public String getProductDescTip() {
                return productDescTip;
            }

            public String getRepaymeentDesc() {
                return repaymeentDesc;
            }

            public String getTag() {
                return tag;
            }

            public Object getVerifies() {
                return verifies;
            }

            public boolean isFirstPush() {
                return firstPush;
            }

            public List<ProtocolObjectBean> getProtocols() {
                return protocols;
            }

            public void setAdRepayDesc(String adRepayDesc) {
                this.adRepayDesc = adRepayDesc;
            }

            public void setCompanyFullName(String companyFullName) {
                this.companyFullName = companyFullName;
            }

            public void setFastLoanTime(String fastLoanTime) {
                this.fastLoanTime = fastLoanTime;
            }

            public void setFirstPush(boolean firstPush) {
                this.firstPush = firstPush;
            }

            public void setInterestRate(String interestRate) {
                this.interestRate = interestRate;
            }

            public void setKfPhone(String kfPhone) {
                this.kfPhone = kfPhone;
            }

            public void setOverduePolicy(String overduePolicy) {
                this.overduePolicy = overduePolicy;
            }

            public void setPfNo(String pfNo) {
                this.pfNo = pfNo;
            }

            public void setPlatfromName(String platfromName) {
                this.platfromName = platfromName;
            }

            public void setProductDesc(String productDesc) {
                this.productDesc = productDesc;
            }

            public void setProductDescTip(String productDescTip) {
                this.productDescTip = productDescTip;
            }

            public void setRepaymeentDesc(String repaymeentDesc) {
                this.repaymeentDesc = repaymeentDesc;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public void setVerifies(Object verifies) {
                this.verifies = verifies;
            }

            public void setProtocols(List<ProtocolObjectBean> protocols) {
                this.protocols = protocols;
            }
        }

        /**
         * One protocol entry with a name, an address and a sort key. The class never orders
         * itself, so sort only has an effect where a caller compares it.
         */
        public static class ProtocolObjectBean implements Serializable{
            private static final long serialVersionUID = -6069772405938326984L;

            private String protocolName;
            private String protocolUrl;
            /**
             * Defaults to 0 when unset, so an entry that never received a value sorts together
             * with any entry explicitly given 0.
             */
            private int sort;

            public String getProtocolName() {
                return protocolName;
            }

            public String getProtocolUrl() {
                return protocolUrl;
            }

            public int getSort() {
                return sort;
            }

            public void setProtocolName(String protocolName) {
                this.protocolName = protocolName;
            }

            public void setProtocolUrl(String protocolUrl) {
                this.protocolUrl = protocolUrl;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            @Override
            public String toString() {
                // Builds a debug string from all three fields. A null field prints as the text
                // null, so an unset name shows as protocolName='null'.
                return "ProtocolObjectBean{" +
                        "protocolName='" + protocolName + '\'' +
                        ", protocolUrl='" + protocolUrl + '\'' +
                        ", sort=" + sort +
                        '}';
            }
        }

        /**
         * One condition entry. Its booleans enabale, hasVerify and jump default to false, and
         * statusCode defaults to 0, until set.
         */
        public static class ConditionsBean implements Serializable{
            private static final long serialVersionUID = 3144825367401916570L;

            private String apiType;
            /**
             * The accessors for this field are getBackUrl and setBackUrl. JavaBeans introspection
             * therefore reports the property as backUrl, while reflection on fields sees
             * callBackUrl, so tools that work one way or the other use different names for the
             * same value.
             */
            private String callBackUrl;
            private String code;
            private boolean enabale;
            private boolean hasVerify;
            private String invalidLogoImg;
            private boolean jump;
            private String logo;
            private String name;
            private String protocol;
            private int statusCode;
            private String text;
            private String tip;
            private String url;
            private String validLogoImg;

            public String getApiType() {
                return apiType;
            }

            public String getBackUrl() {
                return callBackUrl;
            }

            public String getCode() {
                return code;
            }

            public String getInvalidLogoImg() {
                return invalidLogoImg;
            }

            public String getLogo() {
                return logo;
            }

            public String getName() {
                return name;
            }

            public String getProtocol() {
                return protocol;
            }

            public int getStatusCode() {
                return statusCode;
            }

            public String getText() {
                return text;
            }

            public String getTip() {
                return tip;
            }

            public String getUrl() {
                return url;
            }

            public String getValidLogoImg() {
                return validLogoImg;
            }

            public boolean isEnabale() {
                return enabale;
            }

            public boolean isHasVerify() {
                return hasVerify;
            }

            public boolean isJump() {
                return jump;
            }

            public void setApiType(String apiType) {
                this.apiType = apiType;
            }

            public void setBackUrl(String callBackUrl) {
                this.callBackUrl = callBackUrl;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setEnabale(boolean enabale) {
                this.enabale = enabale;
            }

            public void setHasVerify(boolean hasVerify) {
                this.hasVerify = hasVerify;
            }

            public void setInvalidLogoImg(String invalidLogoImg) {
                this.invalidLogoImg = invalidLogoImg;
            }

            public void setJump(boolean jump) {
                this.jump = jump;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setProtocol(String protocol) {
                this.protocol = protocol;
            }

            public void setStatusCode(int statusCode) {
                this.statusCode = statusCode;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setTip(String tip) {
                this.tip = tip;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setValidLogoImg(String validLogoImg) {
                this.validLogoImg = validLogoImg;
            }
        }

        /**
         * Two String fields with no parsing or range check; both stay null until set.
         */
        public static class DayRestAmountBean implements Serializable{
            private static final long serialVersionUID = -6010053698817735357L;

            private String countResult;
            private String countType;

            public String getCountResult() {
                return countResult;
            }

            public String getCountType() {
                return countType;
            }

            public void setCountResult(String countResult) {
                this.countResult = countResult;
            }

            public void setCountType(String countType) {
                this.countType = countType;
            }
        }
    }

    /**
     * Holds the user-side loan limits: an accept flag, amount and minimum amount, the allowed
     * amount range and term lists, and text fields such as remark and result.
     */
    public static class UserAcceptBean implements Serializable {
        private static final long serialVersionUID = -6634535494617704614L;

        /**
         * Primitive, so isAcceptUser returns false both when it was set to false and when it was
         * never set.
         */
        private boolean acceptUser;
        private String amount;
        private String can_loan_time;
        private String loan_mode;
        private String min_amount;
        private String remark;
        private String result;
        private String term_type;
        /**
         * Both lists hold Strings as given. Nothing here checks that min_amount or amount falls
         * inside amountRang.
         */
        private List<String> amountRang;
        private List<String> terms;

        public String getAmount() {
            return amount;
        }

        public List<String> getAmountRang() {
            return amountRang;
        }

        public String getCan_loan_time() {
            return can_loan_time;
        }

        public String getLoan_mode() {
            return loan_mode;
        }

        public String getMin_amount() {
            return min_amount;
        }

        public String getRemark() {
            return remark;
        }

        public String getResult() {
            return result;
        }

        public String getTerm_type() {
            return term_type;
        }

        public List<String> getTerms() {
            return terms;
        }

        public boolean isAcceptUser() {
            return acceptUser;
        }

        public void setAcceptUser(boolean acceptUser) {
            this.acceptUser = acceptUser;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setAmountRang(List<String> amountRang) {
            this.amountRang = amountRang;
        }

        public void setCan_loan_time(String can_loan_time) {
            this.can_loan_time = can_loan_time;
        }

        public void setLoan_mode(String loan_mode) {
            this.loan_mode = loan_mode;
        }

        public void setMin_amount(String min_amount) {
            this.min_amount = min_amount;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setTerm_type(String term_type) {
            this.term_type = term_type;
        }

        public void setTerms(List<String> terms) {
            this.terms = terms;
        }
    }
}
