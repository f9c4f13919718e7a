package com.peltavan.loan.common.enums;

/**
 * type holds the string code for each purpose; the codes skip "8".
 */
public enum SMSCodeType {
    LOGIN_REGISTER("1"), // 登陆注册,
    FIND_LOGIN_PWD("2"), // 找回登陆密码
    SET_TRADE_PWD("3"), // 添加交易密码
    MODIFY_PHONE_NUMBER_OLD("4"), // 修改手机号, 老的手机号
    MODIFY_PHONE_NUMBER_NEW("5"), // 修改手机号, 新的手机号
    BIND_BANK_CARD("6"), // 绑定储蓄卡
    FIND_TRADE_PWD("7"), // 找回交易密码
    CREDIT_CARD_AUTH("9") // 信用卡认证
    ;
    public String type;

    SMSCodeType(String type) {
	this.type = type;
    }
}
